package cn.garrilix.lib.filters;

/**
 * Common base of the global, one-key and partial filters.
 */
public abstract class Filter {
}

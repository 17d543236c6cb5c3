/*
 * Nests the enum that picks which curve BounceInterpolator computes.
 */
package cn.garrilix.motu.share;

public class EasingType
{
    public enum Type
    {
        IN, OUT, INOUT
    }
}

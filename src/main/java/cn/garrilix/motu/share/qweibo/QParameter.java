package cn.garrilix.motu.share.qweibo;

/**
 * One name and value of a request. Ordered by name, then value, as OAuth signing needs.
 */
public class QParameter implements Comparable<QParameter> {
	private String mName;
	private String mValue;

	public QParameter(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public int compareTo(QParameter other) {
		int c = mName.compareTo(other.mName);
		if (c != 0) {
			return c;
		}
		String a = mValue == null ? "" : mValue;
		String b = other.mValue == null ? "" : other.mValue;
		return a.compareTo(b);
	}
}

package taobe.tec.jcc;

import java.io.IOException;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Stand-in for JChineseConvertor (Simplified/Traditional Chinese conversion), which is not served
 * by a registry: it hands each whole string on to opencc4j (com.github.houbb:opencc4j).
 */
public class JChineseConvertor {

	private static JChineseConvertor instance;

	private JChineseConvertor() {
	}

	/** Declares IOException as the callers expect (the original loaded its tables here). */
	public static synchronized JChineseConvertor getInstance() throws IOException {
		if (instance == null) {
			instance = new JChineseConvertor();
		}
		return instance;
	}

	/** Simplified to Traditional. */
	public String s2t(String text) {
		return ZhConverterUtil.toTraditional(text);
	}

	/** Traditional to Simplified. */
	public String t2s(String text) {
		return ZhConverterUtil.toSimple(text);
	}
}

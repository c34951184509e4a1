/*
 * Rewrites strings for the client. It expands [##key##] placeholders from the shared
 * AppData.UI_ValuesForm, escapes barcode control characters as \xNN text, strips GS1 prefixes, and
 * trims or checks error and e-mail text. Most helpers go through replaceSimbol and
 * replaceFirstSimbol, whose second and third arguments are a regex and a Matcher replacement
 * string, so each literal backslash is written twice for Java and twice again for the regex
 * engine.
 */
package sellalix.ru.wms4client;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParser {

	/**
	 * Because the leading .* is greedy, the key taken is that of the last [##...##] on the line;
	 * every occurrence of it is replaced and the method recurses until no placeholder remains. A
	 * missing key inserts empty text. Backslashes in the value are doubled before insertion and
	 * doubled pairs are collapsed once, by the innermost call, e.g. value a\b goes in as a\\b and
	 * comes out as a\b.
	 */
	public static String getText(String text) {
		Pattern p = Pattern.compile(".*\\[##(.+?)##\\].*");
		Matcher m = p.matcher(text); // get a matcher object
		if (m.matches()) {
			String key = m.group(1);
			String value = "";
			if (AppData.UI_ValuesForm.containsKey(key))
				value = AppData.UI_ValuesForm.getAsString(key);
			value = replaceSimbol(value, "\\\\", "\\\\\\\\");
			key = "\\[##" + key + "##\\]";
			StringBuffer sb = new StringBuffer();
			p = Pattern.compile(key);
			m = p.matcher(text);
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(value));
			}
			m.appendTail(sb);
			text = sb.toString();
			return getText(text);
		}
		text = replaceSimbol(text, "\\\\\\\\", "\\\\");
		return text;
	}

	public static String getMultiLineCPCLText(String text) {
		// split drops trailing empty lines, and every kept line, the last included, gets its own
		// \r\n terminator.
		String[] Lines = text.split("\n");
		StringBuilder builder = new StringBuilder();
		for (String str : Lines) {
			builder.append(getText(str));
			builder.append("\r\n");
		}
		return builder.toString();
	}

	public static String getMultiLineZPLText(String text) {
		String[] Lines = text.split("\n");
		StringBuilder builder = new StringBuilder();
		for (String str : Lines) {
			builder.append(getText(str));
			builder.append("\n");
		}
		return builder.toString();
	}

	static String getError(String text) {
		String errorText = text;
		Pattern p = Pattern.compile(AppData.mResources.getString(R.string.unknown_error_expression));
		Matcher m = p.matcher(text);
		if (m.find()) {
			errorText = m.group();
		}
		return errorText;
	}

	/**
	 * Removes only one trailing '0', e.g. "1.50" becomes "1.5" and "100" becomes "10".
	 */
	static String delZero(String value) {
		String str = value;
		if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '0') str = str.substring(0, str.length() - 1);
		return str;
	}

	static boolean isEmailValid(String email) {
		Pattern pattern = Pattern.compile(AppData.mResources.getString(R.string.email_validateion_expression), Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public static String correctBarcode(String barcode) {
		// Backslashes are doubled first, then each control character U+0000 to U+001F becomes the
		// four-character text \xNN.
		String temp = replaceSimbol(barcode, "\\\\", "\\\\\\\\");
		for (int i = 0; i < 32; i++) {
			String hex = Integer.toHexString(i).toLowerCase();
			if (hex.length() == 1) hex = "0" + hex;
			temp = replaceSimbol(temp, "\\u00" + hex, "\\\\x" + hex);
		}
		return temp;
	}

	public static String replaceSpaceTo29(String value) {
		String result = value;
		if (AppData.replaceSpaceWith29 && AppData.barcodeUseKeyboardEventScanner) result = result.replace(" ", "\\x1d");
		return result;
	}

	public static String processGS1(String barcode) {
		String temp = barcode;
		// Integer.toHexString(29) is already two digits, so hex is "1d"; the first raw 0x1d
		// becomes the text \x1d before the prefix checks.
		String hex = Integer.toHexString(29).toLowerCase();
		if (hex.length() == 1) hex = "0" + hex;
		temp = replaceFirstSimbol(temp, "\\u00" + hex, "\\\\x" + hex);
		if (temp.startsWith("]C1"))
			temp = replaceFirstSimbol(temp, "]C1", ""); // Code 128
		else if (temp.startsWith("]D2"))
			temp = replaceFirstSimbol(temp, "]D2", ""); // Data Matrix
		else if (temp.startsWith("\\x" + hex)) temp = replaceFirstSimbol(temp, "\\\\x" + hex, "");
		return temp;
	}

	/**
	 * oldchar is compiled as a regex and newchar keeps Matcher replacement meaning for $ and \;
	 * with no match the input comes back unchanged.
	 */
	public static String replaceSimbol(String schar, String oldchar, String newchar) {
		String str = schar;
		Pattern p = Pattern.compile(oldchar);
		Matcher m = p.matcher(str);
		if (m.find()) {
			str = m.replaceAll(newchar);
		}
		return str;
	}

	public static String replaceFirstSimbol(String schar, String oldchar, String newchar) {
		String str = schar;
		Pattern p = Pattern.compile(oldchar);
		Matcher m = p.matcher(str);
		if (m.find()) {
			str = m.replaceFirst(newchar);
		}
		return str;
	}

	/**
	 * Encodes to ISO-8859-1 bytes and decodes them as UTF-8, so UTF-8 text that was once read as
	 * Latin-1 is restored.
	 */
	public static String StandardCharsetsCode(String newChar) {
		byte[] goodBytes = newChar.getBytes(StandardCharsets.ISO_8859_1);
		return new String(goodBytes, StandardCharsets.UTF_8);
	}

	public static String unMaskBarcode(String barcode) {
		String temp = barcode;
		temp = replaceSimbol(temp, "\\\\\\\\", "\\\\");
		for (int i = 0; i < 32; i++) {
			String hex = Integer.toHexString(i).toLowerCase();
			if (hex.length() == 1) hex = "0" + hex;
			temp = replaceSimbol(temp, "\\\\x" + hex, String.valueOf((char) i));
		}
		return temp;
	}

}

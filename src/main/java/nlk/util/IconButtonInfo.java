package nlk.util;

import javax.swing.Icon;

/**
 * One entry of an IconPickerButton: its icons on the button and in the popup, its text and tool
 * tip, and the value it stands for.
 */
public class IconButtonInfo {
	/**
	 * buttonIcon shows on the button once chosen; popupIcon shows beside the entry.
	 */
	public Icon buttonIcon;
	public Icon popupIcon;
	public Object value;
	public String text;
	public String toolTip;
}

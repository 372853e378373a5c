/*
 * Builds the search controls: a query field, a button that reads as search or cancel, and two icon
 * pickers, one for where to search and one for the resource type. The constructor first loads
 * localized text into static fields, then builds the picker entries with SearchPanel location and
 * type constants as their values, and finally arranges the widgets according to layoutMode.
 * Callers register one listener for both the button and the field. They then read the trimmed
 * query and the Integer values held by the two pickers, and flip the button label with
 * setSearchStatus while a search runs.
 */
package nlk.searchView;

import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.IconButtonInfo;
import nlk.util.IconPickerButton;

public class SearchControlsPanel extends JComponent {

	protected JTextField _jtfQuery = new JTextField(10);
	/**
	 * The literal label is replaced by _BTN_TXT_SEARCH in every layout branch of the constructor.
	 */
	protected JButton _btnSearch = new JButton("Search");
	protected IconPickerButton _ipbWhereToSearch = null;
	protected IconPickerButton _ipbWhatToSearchFor = null;
	protected Vector _vLastResults = null;
	protected I18N _i18N = null;

	//// Cached icons...
	protected static ImageIcon _titleIcon = null;
	//// Strings, I18Nalized...
	protected static String _BTN_TXT_SEARCH = "Search";
	/**
	 * These strings are static and shared by all instances. Each construction with a non-null I18N
	 * overwrites them, so a later instance built with a null I18N keeps the last localized text
	 * rather than these defaults.
	 */
	protected static String _BTN_TXT_CANCEL = "Cancel";
	protected static String _VIEWS_ROLLOVER = "Search";

	protected static String _LOC_MY_CMAPS = "My CMaps";
	protected static String _LOC_MY_PLACES = "My Places";
	protected static String _LOC_ALL_PLACES = "All Places";

	protected static String _MT_ANY = "Any Resource";
	protected static String _MT_CMAPS = "Cmaps";
	protected static String _MT_CLIP_ART = "Clip Art";
	protected static String _MT_IMAGES = "Images";
	protected static String _MT_TEXT = "Text";
	protected static String _MT_VIDEO = "Video";
	protected static String _MT_AUDIO = "Audio";

	protected static String _SIDEPANEL_LABEL = "Clip Art Search";

	public SearchControlsPanel(I18N i18n) {
		// Uses start index 0 for both pickers and layout mode 0, the two-row layout with the title
		// label.
		this(i18n, 0, 0,0);
	}

	/**
	 * boundsIndex and typeIndex are passed to the two IconPickerButtons as their start index.
	 * layoutMode selects one of the arrangements in the switch below.
	 */
	public SearchControlsPanel(I18N i18n, int boundsIndex, int typeIndex, final int layoutMode) {
		_i18N = i18n;
		int i;

		//// I18N/Globalize strings...
		if (_i18N != null) {
			_BTN_TXT_SEARCH = _i18N.getString("SearchButtonSearchLabel");
			_BTN_TXT_CANCEL = _i18N.getString("SearchButtonCancelLabel");
			_VIEWS_ROLLOVER = _i18N.getString("ViewsWindowRolloverText");

			_LOC_MY_CMAPS = _i18N.getString("LocationMyCmaps");
			_LOC_MY_PLACES = _i18N.getString("LocationMyPlaces");
			_LOC_ALL_PLACES = _i18N.getString("LocationAllPlaces");

			_MT_ANY = _i18N.getString("MIMETypeAny");
			_MT_CMAPS = _i18N.getString("MIMETypeCmaps");
			_MT_CLIP_ART = _i18N.getString("MIMETypeClipArt");
			_MT_IMAGES = _i18N.getString("MIMETypeImages");
			_MT_TEXT = _i18N.getString("MIMETypeText");
			_MT_VIDEO = _i18N.getString("MIMETypeVideo");
			_MT_AUDIO = _i18N.getString("MIMETypeAudio");

			_SIDEPANEL_LABEL = _i18N.getString("SidePanelTitle");
		}

		//// Title label
		JLabel titleLabel = null;
		// The title label is built only in mode 0, and only the default layout branch uses it.
		if (layoutMode == 0) {
			// The icon is cached in a static field, so it is loaded once for all instances. If the
			// image is missing, the field goes back to null: the label gets no icon, and the next
			// construction tries to load it again.
			if (_titleIcon == null) {
				_titleIcon = new ImageIcon();
				try {
					_titleIcon = ImageLoader.getImageAsImageIcon(this, "titleSearchIcon.gif");
				} catch (ImageNotFoundXcp xcp) {
					_titleIcon = null;
				}
			}
			titleLabel = new JLabel("");
			if (_titleIcon != null)
				titleLabel.setIcon(_titleIcon);
		}

		//// Construct the IconPickerButton for "Where search locations"...
		int whichButton = 0;
		// There are three location entries, with values set to ST_MY_CMAPS, ST_MY_PLACES and
		// ST_ALL_PLACES in that order. ST_WEB is not offered here.
		IconButtonInfo[] aibi = new IconButtonInfo[3];
		for (i = 0; i < 3; i++)
			aibi[i] = new IconButtonInfo();

		// All three loads share one try block. If one image is missing, the entries after it get
		// no buttonIcon assigned, and the stack trace is printed.
		try {
			aibi[0].buttonIcon = ImageLoader.getImageAsImageIcon(this, "myCmaps.gif");
			aibi[1].buttonIcon = ImageLoader.getImageAsImageIcon(this, "myPlaces.gif");
			aibi[2].buttonIcon = ImageLoader.getImageAsImageIcon(this, "allPlaces.gif");
		} catch (ImageNotFoundXcp xcp) {
			xcp.printStackTrace();
		}

		aibi[0].popupIcon = aibi[0].buttonIcon;
		aibi[1].popupIcon = aibi[1].buttonIcon;
		aibi[2].popupIcon = aibi[2].buttonIcon;
		// The boxed constant is what getSearchBounds later unboxes.
		aibi[0].value = new Integer(SearchPanel.ST_MY_CMAPS);
		aibi[1].value = new Integer(SearchPanel.ST_MY_PLACES);
		aibi[2].value = new Integer(SearchPanel.ST_ALL_PLACES);
		aibi[0].text = _LOC_MY_CMAPS;
		aibi[1].text = _LOC_MY_PLACES;
		aibi[2].text = _LOC_ALL_PLACES;
		aibi[0].toolTip = aibi[0].text;
		aibi[1].toolTip = aibi[1].text;
		aibi[2].toolTip = aibi[2].text;

		_ipbWhereToSearch = new IconPickerButton(aibi, boundsIndex, null);
		_ipbWhereToSearch.setBorder(BorderFactory.createEmptyBorder(3,0,0,4));

		//// Construct the IconPickerButton for "What file types to search for"...
		aibi = new IconButtonInfo[7];
		// There are seven type entries, holding RT_ANY through RT_AUDIO in index order. For
		// example, choosing entry 3 yields RT_IMAGE (3), which SearchPanel turns into the
		// restriction " +(image:x)".
		for (i = 0; i < 7; i++)
			aibi[i] = new IconButtonInfo();

		try {
			aibi[0].buttonIcon = ImageLoader.getImageAsImageIcon(this, "type_any.gif");
			aibi[1].buttonIcon = ImageLoader.getImageAsImageIcon(this, "type_cmap.gif");
			aibi[2].buttonIcon = ImageLoader.getImageAsImageIcon(this, "type_clipart.gif");
			aibi[3].buttonIcon = ImageLoader.getImageAsImageIcon(this, "type_image.gif");
			aibi[4].buttonIcon = ImageLoader.getImageAsImageIcon(this, "type_text.gif");
			aibi[5].buttonIcon = ImageLoader.getImageAsImageIcon(this, "type_video.gif");
			aibi[6].buttonIcon = ImageLoader.getImageAsImageIcon(this, "type_audio.gif");
		} catch (ImageNotFoundXcp xcp) {
			xcp.printStackTrace();
		}

		aibi[0].popupIcon = aibi[0].buttonIcon;
		aibi[1].popupIcon = aibi[1].buttonIcon;
		aibi[2].popupIcon = aibi[2].buttonIcon;
		aibi[3].popupIcon = aibi[3].buttonIcon;
		aibi[4].popupIcon = aibi[4].buttonIcon;
		aibi[5].popupIcon = aibi[5].buttonIcon;
		aibi[6].popupIcon = aibi[6].buttonIcon;
		aibi[0].value = new Integer(SearchPanel.RT_ANY);
		aibi[1].value = new Integer(SearchPanel.RT_CMAP);
		aibi[2].value = new Integer(SearchPanel.RT_CLIP_ART);
		aibi[3].value = new Integer(SearchPanel.RT_IMAGE);
		aibi[4].value = new Integer(SearchPanel.RT_TEXT);
		aibi[5].value = new Integer(SearchPanel.RT_MOVIE);
		aibi[6].value = new Integer(SearchPanel.RT_AUDIO);
		aibi[0].text = _MT_ANY;
		aibi[1].text = _MT_CMAPS;
		aibi[2].text = _MT_CLIP_ART;
		aibi[3].text = _MT_IMAGES;
		aibi[4].text = _MT_TEXT;
		aibi[5].text = _MT_VIDEO;
		aibi[6].text = _MT_AUDIO;
		aibi[0].toolTip = aibi[0].text;
		aibi[1].toolTip = aibi[1].text;
		aibi[2].toolTip = aibi[2].text;
		aibi[3].toolTip = aibi[3].text;
		aibi[4].toolTip = aibi[4].text;
		aibi[5].toolTip = aibi[5].text;
		aibi[6].toolTip = aibi[6].text;

		_ipbWhatToSearchFor = new IconPickerButton(aibi, typeIndex, null);
		_ipbWhatToSearchFor.setBorder(BorderFactory.createEmptyBorder(3,0,0,4));

		//// Lay out the components according to the layout mode...
		setBackground(SearchViewMod.TAB_BACKGROUND_COLOR);
		// panel1 is added later without a constraint, so it fills the BorderLayout center.
		setLayout(new BorderLayout());

		Box panel1 = Box.createVerticalBox();
		Box comp = null;

		// Modes 1 and 2 put only the field and the button in one row. Mode 3 adds both pickers to
		// that row. Any other value builds two rows: title and field, then the pickers, glue and
		// button. In modes 1 and 2 the pickers are built but never added, so the user can't change
		// them. The getters then return whatever the pickers hold from construction with
		// boundsIndex and typeIndex.
		switch (layoutMode) {
		case 1:
		case 2:
            comp = Box.createHorizontalBox();
            comp.add(_jtfQuery);
            comp.add(Box.createHorizontalStrut(1));

          	_btnSearch.setText(_BTN_TXT_SEARCH);
            comp.add(_btnSearch);
            panel1.add(comp);
            panel1.setBorder(new EmptyBorder(0,0,2,0));
			break;
		case 3:
			comp = Box.createHorizontalBox();
			comp.add(_jtfQuery); //JTextField
			comp.add(Box.createHorizontalStrut(1));

          	_btnSearch.setText(_BTN_TXT_SEARCH); //JButton
            comp.add(_btnSearch);
            comp.add(_ipbWhereToSearch); //IconPickerButton - selects the search location
            comp.add(_ipbWhatToSearchFor); //IconPickerButton - selects image, text, etc
            panel1.add(comp);
            panel1.setBorder(new EmptyBorder(0,0,2,0));
			break;
		default:
			comp = Box.createVerticalBox();
			comp.add(Box.createVerticalStrut(3));
			comp.add(titleLabel);
			comp.add(Box.createVerticalGlue());
			Box innerLeftHoriz = Box.createHorizontalBox();
			innerLeftHoriz.add(Box.createHorizontalStrut(3));
			innerLeftHoriz.add(comp);
			innerLeftHoriz.add(Box.createHorizontalStrut(3));
			innerLeftHoriz.add(_jtfQuery);
			panel1.add(innerLeftHoriz);

			// Second row: pickers and the search button
			comp = Box.createHorizontalBox();
			comp.add(Box.createHorizontalStrut(3));
			comp.add(_ipbWhereToSearch);
			comp.add(_ipbWhatToSearchFor);
			// The glue pushes the button to the right end of the second row.
			comp.add(Box.createHorizontalGlue());
          	_btnSearch.setText(_BTN_TXT_SEARCH);
			comp.add(_btnSearch);
			comp.add(Box.createHorizontalStrut(3));
			panel1.add(comp);
			break;
		}
		add(panel1);
	}

	/** Switches the text of the button between search and cancel.
	 * @param isSearching True for Cancel, false for Search.
	 */
	public void setSearchStatus(boolean isSearching) {
		// The same button serves as cancel while a search runs: SearchPanel stops the running
		// search when the action fires again.
		if (isSearching)
			_btnSearch.setText(_BTN_TXT_CANCEL);
		else
			_btnSearch.setText(_BTN_TXT_SEARCH);
	}

	/** Registers an ActionListener against both the search button (or cancel)
	 * and the text input field.
	 * @param l The ActionListener to register.
	 */
	public void addActionListener(ActionListener l) {
		// Pressing Enter in the field fires the same listener as clicking the button.
		_btnSearch.addActionListener(l);
		_jtfQuery.addActionListener(l);
	}

	/** Convenience method for retrieving the query from the text input field. */
	public String getQuery() {
		// A query of only spaces comes back as an empty string, which SearchPanel answers with an
		// empty-query message.
		return _jtfQuery.getText().trim();
	}

	/** Returns the Integer value stored for the currently selected search bounds. */
	public int getSearchBounds() {
		// The cast relies on each location entry holding an Integer, as set in the constructor.
		return ((Integer) _ipbWhereToSearch.getSelectedValue()).intValue();
	}

	/** Returns the Integer value stored for the currently selected search type. */
	public int getSearchType() {
		// The cast relies on each type entry holding an Integer RT_ constant.
		return ((Integer) _ipbWhatToSearchFor.getSelectedValue()).intValue();
	}
}

/*
 * A Swing panel with a text field and a calendar button for entering one day, stored in an inner
 * CBDate as a java.sql.Date at midnight GMT. Typed text is parsed only when focus leaves the
 * panel: first with the pattern shared by every instance, then with the formats added by
 * addFormat. The result goes through setDate, which strips the time, rewrites the text and
 * notifies action listeners. The button opens a JDatePicker that is given this panel, and update
 * applies a Calendar the same way. The format, the extra formats and the century settings are
 * static, so they affect all instances.
 */
package org.obsavel.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class JDate extends JPanel implements Observer, FocusListener {

	

	/**
	 * Shared by every JDate: calling setDateFormat on one instance changes how all instances
	 * format and parse.
	 */
	protected static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    public static final TimeZone GLOBAL_TIMEZONE = TimeZone.getTimeZone("GMT");

	/**
	 * Start of the current century in GMT; year/100*100 drops the last two digits, e.g. 2024 gives
	 * 2000.
	 */
	private static int CENTURY = new GregorianCalendar(GLOBAL_TIMEZONE).get(Calendar.YEAR)/100*100;
	private static boolean fAdjustCentury = false;
	/**
	 * Extra DateFormats that parseDate tries, in insertion order, after the default pattern fails.
	 */
	private static ArrayList formats = new ArrayList();
	private JTextField tf = null;
	private JButton b = null;
	private CBDate value = null;
	private String actionCommand = "JDate";
	
	/**
	 * Listeners called by fireActionEvent whenever setDate stores a new non-null date.
	 */
	private ArrayList actionListener = new ArrayList();
	
	public JDate() {
		super();
		// Each constructor puts the shared format back on GMT, matching stripTime, so the shown
		// day is not shifted by the local zone.
		defaultDateFormat.setTimeZone(GLOBAL_TIMEZONE);
		makeGUI();
	}
	public JDate(int columns) {
		super();
		defaultDateFormat.setTimeZone(GLOBAL_TIMEZONE);
		makeGUI();		    
		tf.setColumns(columns);
	}
	
	public JDate(java.sql.Date date) {
	  super();
      defaultDateFormat.setTimeZone(GLOBAL_TIMEZONE);
	  makeGUI();
	  this.setDate(date);
	}
	
	public JDate(java.sql.Date date, String pattern) {
		super();
        defaultDateFormat.setTimeZone(GLOBAL_TIMEZONE);
		makeGUI();
		// The pattern is set before the date so that the initial text already uses it.
		this.setDateFormat(pattern);
		this.setDate(date);
	}
	
	public JDate(String pattern) {
		super();
        defaultDateFormat.setTimeZone(GLOBAL_TIMEZONE);
        makeGUI();
		this.setDateFormat(pattern);
	}	
	
	public DateFormat getFormat() {
		return defaultDateFormat;
	}
	
	/**
	 * addFormat
	 * @param format
	 */
	public static void addFormat(DateFormat format) {
		formats.add(format);
	}

	/**
	 * addFormat
	 * @param format
	 */
	public static void addFormat(String format) {
	  SimpleDateFormat sdf = new SimpleDateFormat(format);
	  // parsed in GMT like defaultDateFormat, so stripTime keeps the day
	  sdf.setTimeZone(GLOBAL_TIMEZONE);
	  formats.add(sdf);	
	}
	
	
	public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener al) {
    	actionListener.add(al);
    }
    
    public void removeActionListener( ActionListener al ) {
    	actionListener.remove(al);
    }
    
    private void fireActionEvent() {
    	// Builds a fresh event for each listener, carrying the current actionCommand.
    	for (int i=0; i < actionListener.size(); i++) {
    		((ActionListener)actionListener.get(i)).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand));
    	}
    }
	
	private void makeGUI() {
		// Must run before any setDate or setColumns call, since it creates value, tf and b.
		value = new CBDate();
		this.setLayout(new BorderLayout());
		tf = new JTextField();
		// Both parts report focus to this panel, so focusLost can ignore moves between them.
		tf.addFocusListener(this);
		tf.setMinimumSize(tf.getPreferredSize());
		tf.setPreferredSize(new Dimension(80,20));		
		this.add(tf,BorderLayout.CENTER);
				
		b = new JButton(getButtonIcon());
		b.setMargin(new Insets(0,0,0,0));
		b.addFocusListener(this);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDatePicker dp = new JDatePicker(JDate.this);
				// The picker starts on the stored date, which is null when none is set.
				dp.setSelectedDate(value.getDate());
				dp.start(JDate.this);
			}
		});
		// let the button react on the ENTER key
		InputMap im = b.getInputMap(JComponent.WHEN_FOCUSED);
		// Both the press and the release are bound, because a button fires its click on release.
		im.put(KeyStroke.getKeyStroke("ENTER"),"pressed");
		im.put(KeyStroke.getKeyStroke("released ENTER"),"released");
		this.add(b,BorderLayout.EAST);
	}
	
	private Icon getButtonIcon()  {	
		// Looked up next to the JDate class; if the image is absent, the button gets a null icon
		// and shows no picture.
		URL imageURL = JDate.class.getResource("calendar.gif");
		Icon ic = null;
		if (imageURL != null) {
			Image img = Toolkit.getDefaultToolkit().getImage(imageURL);
			ic = new ImageIcon(img);	
		}
		return ic;
	}
	
	public static String formatDate(java.sql.Date date) {
		// Uses the shared pattern; null in gives null out.
		return date == null ? null : defaultDateFormat.format(date);
	}
	
	public static java.sql.Date parseDate(String sDate) throws ParseException {
		if( sDate == null ) return null;
		java.util.Date tmp = null;
		try {
			// A failure here is swallowed so the added formats get a turn, and tmp stays null.
			tmp = defaultDateFormat.parse(sDate);
		} catch (ParseException e) {
			// DO NOTHING
		}

		Iterator itr = formats.iterator();
		// Stops at the first format that parses the text.
		while( tmp == null && itr.hasNext() ) {
			DateFormat format = (DateFormat)itr.next();
			try {
				tmp = format.parse(sDate);
			}  catch (ParseException e) {
				// DO NOTHING
			}
		}
		
		// A blank string that no format parses yields null rather than an error.
		if( tmp == null ) {
		  if( sDate == null || ( sDate != null && sDate.trim().length() == 0) ) {
			return null;	
		  }
		  throw new ParseException("Can't format string <"+sDate+"> into a date.",0);
		}
		
		if( fAdjustCentury ) {
		// Reformats with the default pattern and splits on dashes, so it expects that pattern to
		// print day, month and year in that order. With CENTURY 2000, a parsed year of 7 becomes
		// 2007 and is parsed again.
		StringTokenizer st = new StringTokenizer(defaultDateFormat.format(tmp),"-",false);
		int day   = Integer.parseInt(st.nextToken());			
		int month = Integer.parseInt(st.nextToken());
		int year  = Integer.parseInt(st.nextToken());
			
			if( year < 100 ) {
				year += CENTURY;
				tmp = defaultDateFormat.parse(day+"-"+month+"-"+year);
			}
		}
		return new java.sql.Date(tmp.getTime());
	}
	
	public static void setAdjustCentury(int century, boolean adjustCentury) {
		// Static, so it changes parsing for every JDate; century is added as given to any year
		// below 100, so 1900 turns 85 into 1985.
		fAdjustCentury = adjustCentury;
		CENTURY = century;
	}
	
	/**
	 * setEnabled ( Overriden from JPanel )
	 * @param editable
	 */
	public void setEnabled (boolean editable) {
		// Only the two parts change state; the panel itself keeps its own enabled flag, since
		// super.setEnabled is not called.
		tf.setEnabled(editable);		
		b.setEnabled(editable);
	}

	/**
	 * setEditable
	 * @param editable
	 */
	public void setEditable (boolean editable) {
		// The text becomes read-only, and the picker button is disabled so a date can't be picked
		// either.
		tf.setEditable(editable);
		b.setEnabled(editable);
	}
	
	public void setDateFormat(SimpleDateFormat dateFormat) {
		// Replaces the format for every instance and forces it to GMT; text already shown is not
		// reformatted.
		JDate.defaultDateFormat = dateFormat;
		defaultDateFormat.setTimeZone(GLOBAL_TIMEZONE);
	}

	/**
	 * setDateFormat
	 * @param pattern
	 */
	public void setDateFormat(String pattern) {
		JDate.defaultDateFormat = new SimpleDateFormat(pattern);
		defaultDateFormat.setTimeZone(GLOBAL_TIMEZONE);
	}

	public static java.sql.Date stripTime(java.util.Date dt) {
		// Reads year, month and day in GMT and rebuilds them on a cleared GMT calendar, so any
		// instant within a GMT day maps to that day's midnight GMT.
		Calendar cal = Calendar.getInstance();
        cal.setTimeZone(GLOBAL_TIMEZONE);
		cal.setTime(dt);		
		int year  = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day   = cal.get(Calendar.DAY_OF_MONTH);
        Calendar calStripped = Calendar.getInstance();
        calStripped.setTimeZone(GLOBAL_TIMEZONE);
        // clear() is needed because getInstance starts at the current time, and set(y,m,d) alone
        // would keep its hours, minutes, seconds and milliseconds.
        calStripped.clear();
		calStripped.set(year,month,day);
		return new java.sql.Date(calStripped.getTimeInMillis());
	}		
		
	public void setDate(java.util.Date date) {
		// Null leaves the current date untouched; only the java.sql.Date overload clears the
		// field.
		if( date != null)
			setDate(new java.sql.Date(date.getTime()));
	}
	
	public void setDate(java.sql.Date date) {
		// Previous value, kept to decide whether an action event is due.
		java.sql.Date tmp = value.getDate();
		
		if ( date != null) {
            // The format is stored with the date so that CBDate.toString shows it in this pattern.
            value.setDate(stripTime(date),defaultDateFormat);
            tf.setText(value.toString());
		} else {
			value.setDate(null,null);
			tf.setText("");
		}
		// Clearing to null fires no event, and neither does passing a date equal to the stored
		// one.
		if( date != null && !date.equals(tmp))
			fireActionEvent();
	}
	
	/**
	 * getDate returns Date or null if not set.
	 * @return
	 */
	public java.sql.Date getDate() {
		return value.getDate();
	}
	
	public void update(Observable o, Object arg) {
		// arg must be a Calendar; anything else throws ClassCastException.
		setDate(((Calendar)arg).getTime());
	}
	
	/**
	 * Holds the current date and the format it was set with; when the field is empty both are
	 * null, so toString returns null.
	 */
	class CBDate {

		private java.sql.Date date = null;
		private DateFormat format = null;

		public CBDate() {
			super();
		}

		public java.sql.Date getDate() {
			return this.date;	
		}
		
		public void setDate(java.sql.Date dt, DateFormat format) {
			this.date = dt;
			this.format = format;		
		}
		
		public String toString() {
			// just return using the set dateformat...
			if( format != null) {
				return format.format(date);
			} else {
				// use default..
				if( date != null )
					return date.toString();
			}
			return null;
		}

	}

	public void focusGained(FocusEvent ev) {
		// Selecting all the text on entry lets typing replace the old date.
		if( ev.getComponent() == tf)
			tf.selectAll();
		
	}

	/**
	 * focusLost
	 * @param ev
	 */
	public void focusLost(FocusEvent ev) {

		// do not regard temporarily FocusEvents...
		if (ev.isTemporary())
			return;
			
		// A null opposite component, as when focus moves to another application, skips parsing.
		if (ev.getOppositeComponent() == null)
			return;
	
		// only handle focus changes of the text field or the button
		if (ev.getComponent() != tf && ev.getComponent() != b)
			return;
	
		// Moving between the text field and the button is not leaving the panel, so half-typed
		// text is not parsed when the picker button is clicked.
		if (ev.getOppositeComponent() == b || ev.getOppositeComponent() == tf)
			return;
	
		String enteredText = tf.getText();
	
		// Blank text clears the date without firing an event.
		if (enteredText == null || "".equals(enteredText.trim())) {
			setDate(null);
			return;
		}
	
		try {
			// The trimmed text goes through the default pattern, then the added formats, then the
			// century adjustment.
			java.sql.Date sqldate = JDate.parseDate(enteredText.trim());
			setDate(sqldate);
		} catch (ParseException pe) {
			// The bad text stays in the field and focus is requested back, so the user can correct
			// it.
			JOptionPane.showMessageDialog(tf, pe.getMessage(), "Exception",
					JOptionPane.ERROR_MESSAGE);
			tf.requestFocusInWindow();
		}
	}
		    
    /**
     * toString. Returns String representation of Date or null. 
     * @return String
     */
    public String toString() {
        return this.value.toString();
    }
	
}

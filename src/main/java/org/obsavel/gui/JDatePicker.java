package org.obsavel.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Modal month view for choosing a day; the chosen day goes to the observers as a Calendar.
 * All days are computed in JDate.GLOBAL_TIMEZONE, the zone JDate strips times in.
 */
public class JDatePicker extends Observable {

	private Calendar cal_show = null;
	private Calendar cal_sel = null;
	private JDialog dialog = null;
	private JLabel la_month = null;
	private JPanel pa_days = null;

	public JDatePicker(Observer observer) {
		super();
		addObserver(observer);
	}

	/**
	 * The month of the date is shown and its day marked; null means today.
	 */
	public void setSelectedDate(Date date) {
		cal_sel = Calendar.getInstance(JDate.GLOBAL_TIMEZONE);
		if (date != null)
			cal_sel.setTime(date);
		// A separate copy, so paging through months leaves the marked day in cal_sel unchanged.
		cal_show = (Calendar)cal_sel.clone();
		// On day 1, adding a month never clamps a day, and DAY_OF_WEEK in showMonth gives the
		// weekday of the first.
		cal_show.set(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Opens the dialog at the right of the component and returns when it is closed, with or
	 * without a chosen day.
	 */
	public void start(Component c) {
		dialog = new JDialog(SwingUtilities.getWindowAncestor(c), Dialog.ModalityType.APPLICATION_MODAL);
		// Closing the window disposes it, which ends the modal setVisible without notifying any
		// observer.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setLayout(new BorderLayout());

		JPanel pa_head = new JPanel(new BorderLayout());
		JButton bu_prev = new JButton("<");
		bu_prev.setMargin(new Insets(0,2,0,2));
		bu_prev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cal_show.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		JButton bu_next = new JButton(">");
		bu_next.setMargin(new Insets(0,2,0,2));
		bu_next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cal_show.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		la_month = new JLabel("", SwingConstants.CENTER);
		pa_head.add(bu_prev, BorderLayout.WEST);
		pa_head.add(la_month, BorderLayout.CENTER);
		pa_head.add(bu_next, BorderLayout.EAST);
		dialog.add(pa_head, BorderLayout.NORTH);

		pa_days = new JPanel(new GridLayout(0, 7));
		dialog.add(pa_days, BorderLayout.CENTER);

		showMonth();
		Point p = c.getLocationOnScreen();
		dialog.setLocation(p.x + c.getWidth(), p.y);
		// modal: blocks until a day is chosen or the dialog is closed
		dialog.setVisible(true);
	}

	/**
	 * Fills the grid with the weekday names, empty cells up to the first day, and one button per
	 * day of cal_show's month.
	 */
	private void showMonth() {
		// Formatted in the same zone as cal_show, so the label matches the day numbers. The
		// default locale gives the month name.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
		sdf.setTimeZone(JDate.GLOBAL_TIMEZONE);
		la_month.setText(sdf.format(cal_show.getTime()));

		pa_days.removeAll();
		// getShortWeekdays is indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7)
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int first = cal_show.getFirstDayOfWeek();
		for (int i=0; i < 7; i++) {
			// This rotates the week to start at first. With Monday (2): i=0 gives names[2], and
			// i=6 gives names[(1+6)%7+1] = names[1], Sunday.
			pa_days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		// Empty cells before the first day, e.g. a month starting on Friday (6) in a Monday week
		// (2) gives 4.
		int skip = (cal_show.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
		for (int i=0; i < skip; i++) {
			pa_days.add(new JLabel());
		}
		// The year must match too, or the same month of another year would be marked.
		boolean sel_month = cal_sel.get(Calendar.YEAR) == cal_show.get(Calendar.YEAR)
			&& cal_sel.get(Calendar.MONTH) == cal_show.get(Calendar.MONTH);
		int days = cal_show.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d=1; d <= days; d++) {
			// A final copy for the listener, since d keeps changing.
			final int day = d;
			JButton bu = new JButton(String.valueOf(d));
			bu.setMargin(new Insets(1,1,1,1));
			if (sel_month && d == cal_sel.get(Calendar.DAY_OF_MONTH))
				bu.setForeground(Color.RED);
			bu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					choose(day);
				}
			});
			pa_days.add(bu);
		}
		// 4 to 6 rows, so the dialog is sized again for each month
		dialog.pack();
	}

	private void choose(int day) {
		Calendar cal = Calendar.getInstance(JDate.GLOBAL_TIMEZONE);
		// clear() zeroes the time fields, so observers get midnight in JDate.GLOBAL_TIMEZONE.
		cal.clear();
		cal.set(cal_show.get(Calendar.YEAR), cal_show.get(Calendar.MONTH), day);
		setChanged();
		notifyObservers(cal);
		// Disposing ends the modal setVisible in start.
		dialog.dispose();
	}
}

/*
 * Tests JDate under a fixed zone and locale. One test drives its date picker through real Swing
 * windows, finding labels and buttons by type and text with AppletHost.components, and counts the
 * action events JDate fires. The other checks static parsing with an added format and century
 * adjustment.
 */
package org.obsavel.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obsavel.httpupload.AppletHost;

class JDateTest {

	@BeforeAll
	static void zone() {
		// a user east of GMT: the local midnight is the day before in GMT
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		// The US locale makes the picker's heading read "March 2024", which the assertions compare
		// word for word.
		Locale.setDefault(Locale.US);
	}

	@Test
	void pickerSetsTheChosenDay() throws Exception {
		// One-element arrays let the lambdas on the event thread hand their objects back to the
		// test thread.
		JDate[] jd = new JDate[1];
		JFrame[] frame = new JFrame[1];
		List<String> events = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			jd[0] = new JDate();
			jd[0].addActionListener(e -> events.add(e.getActionCommand()));
			frame[0] = new JFrame();
			frame[0].add(jd[0]);
			frame[0].pack();
			frame[0].setVisible(true);
		});
		try {
			SwingUtilities.invokeAndWait(() -> jd[0].setDate(parse("15-03-2024")));
			// Dropping whatever setDate fired leaves only the picker's choices to count.
			events.clear();

			JDialog d = open(jd[0]);
			// The month label is the first JLabel found, since the heading panel is added before
			// the day grid.
			assertEquals("March 2024", AppletHost.components(d, JLabel.class).get(0).getText());
			click(d, "20");
			assertEquals("20-03-2024", JDate.formatDate(jd[0].getDate()));
			// The one chosen day gives exactly one event, with the command "JDate".
			assertEquals("[JDate]", events.toString());

			d = open(jd[0]);
			click(d, ">");
			// The reopened picker starts on March, the month of the date now set, so one step
			// forward gives April.
			assertEquals("April 2024", AppletHost.components(d, JLabel.class).get(0).getText());
			click(d, "1");
			assertEquals("01-04-2024", JDate.formatDate(jd[0].getDate()));

			// A new effectively final local is needed because d is reassigned and so cannot be
			// captured by the lambda.
			JDialog closing = open(jd[0]);
			SwingUtilities.invokeAndWait(() -> closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING)));
			assertFalse(closing.isDisplayable());
			assertEquals("01-04-2024", JDate.formatDate(jd[0].getDate()));
			// Only the two chosen days fired events; closing the window fired none and kept the
			// date.
			assertEquals(2, events.size());
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	@Test
	void parseDateWithAddedFormatAndCentury() throws Exception {
		assertNull(JDate.parseDate(" "));
		assertNull(JDate.parseDate(null));
		assertThrows(ParseException.class, () -> JDate.parseDate("2024/03/15"));
		JDate.addFormat("yyyy/MM/dd");
		assertEquals("15-03-2024", JDate.formatDate(JDate.parseDate("2024/03/15")));
		assertEquals("15-03-0024", JDate.formatDate(JDate.parseDate("15-03-24")));
		// From here two-digit years are expected in the 1900s, including "0024" through the added
		// format, while a four-digit year stays as written.
		JDate.setAdjustCentury(1900, true);
		try {
			assertEquals("15-03-1924", JDate.formatDate(JDate.parseDate("15-03-24")));
			assertEquals("15-03-1924", JDate.formatDate(JDate.parseDate("0024/03/15")));
			assertEquals("15-03-2024", JDate.formatDate(JDate.parseDate("15-03-2024")));
		} finally {
			JDate.setAdjustCentury(2000, false);
		}
	}

	private static java.sql.Date parse(String s) {
		try {
			return JDate.parseDate(s);
		} catch (ParseException e) {
			throw new AssertionError(e);
		}
	}

	/** clicks JDate's button and waits for the picker's dialog */
	private static JDialog open(JDate jd) throws Exception {
		// The click is posted with invokeLater because a modal dialog's setVisible does not return
		// until the dialog closes; the loop then polls up to 200 times at 25 ms, about 5 s.
		SwingUtilities.invokeLater(AppletHost.components(jd, JButton.class).get(0)::doClick);
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no picker");
	}

	private static void click(JDialog d, String text) throws Exception {
		for (AbstractButton b : AppletHost.components(d, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				// invokeAndWait still runs while the modal dialog is open, and returns once the
				// click's handler has finished.
				SwingUtilities.invokeAndWait(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}

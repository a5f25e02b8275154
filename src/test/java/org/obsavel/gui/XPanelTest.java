/*
 * Tests XPanel carrying values both ways between the public fields of a Person and form components
 * named like those fields. The field lists come from a definition array, a definition file, or a
 * single put field. The last test checks on its own how XFieldDate handles empty text.
 */
package org.obsavel.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPanelTest {

    public static class Person {
        public String name = "Anna";
        public int age = 42;
        public String city = "Rom";
        public Calendar from = Calendar.getInstance();
        public Date to = new Date();
    }

    /**
     * JUnit makes a new instance for each test, so every test starts from the same Person values.
     */
    final Person person = new Person();
    final JTextField name = new JTextField(), age = new JTextField();

    // fields defined without a data object: they work on the panel's object
    XPanel panel(XFieldList fields) {
        XPanel panel = new XPanel();
        name.setName("name");
        age.setName("age");
        panel.add(name);
        panel.add(age);
        panel.setTypeList(fields);
        panel.setObject(person);
        return panel;
    }

    @Test
    void definitionArrayCarriesValuesBothWays() throws Exception {
        XFieldList fields = new XFieldList();
        // Each row holds the field type, the field name, two empty columns, and a flag given as
        // text, once in upper case and once in lower case.
        fields.setDefinitonArray(new Object[][] {
            { XField.STRING, "name", null, null, "TRUE" },
            { XField.INTEGER, "age", null, null, "false" } });
        XPanel panel = panel(fields);
        panel.setValues();
        assertEquals("Anna", name.getText());
        assertEquals("42", age.getText());
        name.setText(" Bert ");
        age.setText("7");
        panel.getValues();
        // The surrounding spaces are expected to be trimmed, and "7" is expected to be converted
        // into the int field.
        assertEquals("Bert", person.name);
        assertEquals(7, person.age);
    }

    @Test
    void definitionFileFieldsCheckInput(@TempDir File dir) throws Exception {
        File def = new File(dir, "person.def");
        try (FileWriter w = new FileWriter(def)) {
            // Rows are comma-separated with an empty third column, and the blank line between them
            // is expected to be skipped.
            w.write("STRING, name, , TRUE\n\nINTEGER, age, , FALSE\n");
        }
        XFieldList fields = new XFieldList();
        fields.readDefinitionFile(def.getPath(), null);
        XPanel panel = panel(fields);
        panel.setValues();
        age.setText("abc");
        assertThrows(XValidateException.class, panel::getValues);
        assertEquals(panel.getErrorColor(), age.getBackground());
        // Failed validation marks the field with the error colour and leaves the object's age at
        // 42.
        assertEquals(42, person.age);
        name.setText("");
        assertThrows(XMandatoryException.class, panel::getValues);
        // An empty mandatory field throws, and the name is left as it was.
        assertEquals("Anna", person.name);
    }

    @Test
    void comboBoxKeepsItsItemText() throws Exception {
        XFieldList fields = new XFieldList();
        fields.put(new XFieldString("city"));
        XPanel panel = panel(fields);
        JComboBox<String> city = new JComboBox<>(new String[] { "Bonn", "Rom" });
        city.setName("city");
        panel.add(city);
        panel.setValues();
        // The combo box is added after setObject; setValues is expected to select the item equal
        // to the field's value.
        assertEquals("Rom", city.getSelectedItem());
        city.setSelectedItem("Bonn");
        panel.getValues();
        assertEquals("Bonn", person.city);
    }

    @Test
    void emptyOptionalDateIsReadAndShown() throws Exception {
        Date from = person.from.getTime();
        JTextField text = new JTextField();
        // Empty text read into the Calendar field leaves it untouched, while the Date field below
        // becomes null.
        new XFieldDate("from", "dd.MM.yyyy", person, false).readFormValue(text);
        assertEquals(from, person.from.getTime());
        XFieldDate to = new XFieldDate("to", "dd.MM.yyyy", person, false);
        to.readFormValue(text);
        assertNull(person.to);
        text.setText("01.02.2024");
        to.setFormValue(text);
        // A null date is expected to clear the text, replacing what was typed.
        assertEquals("", text.getText());
    }
}

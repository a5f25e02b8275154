package org.obsavel.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPanelTest {

    public static class Person {
        public String name = "Anna";
        public int age = 42;
    }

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
        assertEquals("Bert", person.name);
        assertEquals(7, person.age);
    }

    @Test
    void definitionFileFieldsCheckInput(@TempDir File dir) throws Exception {
        File def = new File(dir, "person.def");
        try (FileWriter w = new FileWriter(def)) {
            w.write("STRING, name, , TRUE\n\nINTEGER, age, , FALSE\n");
        }
        XFieldList fields = new XFieldList();
        fields.readDefinitionFile(def.getPath(), null);
        XPanel panel = panel(fields);
        panel.setValues();
        age.setText("abc");
        panel.getValues();
        assertEquals(panel.getErrorColor(), age.getBackground());
        assertEquals(42, person.age);
        name.setText("");
        assertThrows(XMandatoryException.class, panel::getValues);
        assertEquals("Anna", person.name);
    }
}

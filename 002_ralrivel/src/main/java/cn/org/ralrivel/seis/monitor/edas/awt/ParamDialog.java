/*
 * Builds a Get/Set dialog for any EDAS-24 parameter from its body class by reflection. The
 * constructor collects the body's public javolution members, makes a text field for each and
 * fetches the current values. toGUI reads values from an INQUIRE reply; toModel parses the text
 * into a fresh body and sends it with CONFIG. Both use the sensor chosen in the Choice and report
 * failures through the owning EdasFrame, so the owner must be one. Subclasses supply only newBody
 * and the parameter code.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.seis.monitor.edas.Controler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javolution.io.Struct;

import org.apache.log4j.Logger;

/**
 * Get/Set dialog for one EDAS-24 parameter whose body this class does not know by type: one text
 * field for each field of the body, read with INQUIRE and written with CONFIG for the selected
 * sensor, as the other parameter dialogs do.
 */
public abstract class ParamDialog extends Dialog implements ActionListener, ItemListener {
    static Logger logger = Logger.getLogger(ParamDialog.class);
    /**
     * Index 0 is sensor A and 1 is sensor B; this index is what inquire and config receive.
     */
    Choice jComboBoxSensor = new Choice();
    Button jButtonSet = new Button("Set");
    Button jButtonGet = new Button("Get");
    Button jButtonCancel = new Button("Cancel");
    private final int code;
    /**
     * The body's public members in getFields order; texts[i] shows fields[i].
     */
    private final Field[] fields;
    final TextField[] texts;

    /**
     * @param code the parameter number
     * @param writable false for a status that can only be read
     */
    public ParamDialog(Frame owner, String title, boolean modal, int code, boolean writable) {
        super(owner, title, modal);
        this.code = code;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        java.util.List<Field> l = new java.util.ArrayList<Field>();
        // newBody is called here only to learn the member types. It runs inside this constructor,
        // before a subclass's own fields are set, so a subclass's newBody must not depend on them.
        for (Field f : newBody().getClass().getFields()) {
            // Only members whose type is nested in javolution's Struct, such as Signed16, Signed32
            // and UTF8String, get a text field.
            if (!Modifier.isStatic(f.getModifiers()) && f.getType().getEnclosingClass() == Struct.class)
                l.add(f);
        }
        fields = l.toArray(new Field[l.size()]);
        texts = new TextField[fields.length];
        // One extra grid row holds the sensor choice.
        Panel vbox = new Panel(new GridLayout(fields.length + 1, 2));
        vbox.add(new Label("Sensor: "));
        jComboBoxSensor.addItem("Sensor A");
        jComboBoxSensor.addItem("Sensor B");
        jComboBoxSensor.addItemListener(this);
        vbox.add(jComboBoxSensor);
        for (int i = 0; i < fields.length; i++) {
            vbox.add(new Label(fields[i].getName() + ": "));
            vbox.add(texts[i] = new TextField(16));
            // A read-only status gets uneditable fields and no Set button.
            texts[i].setEditable(writable);
        }
        add(vbox, BorderLayout.CENTER);
        Panel buttons = new Panel();
        if (writable)
            buttons.add(jButtonSet);
        buttons.add(jButtonGet);
        buttons.add(jButtonCancel);
        add(buttons, BorderLayout.SOUTH);
        jButtonSet.addActionListener(this);
        jButtonGet.addActionListener(this);
        jButtonCancel.addActionListener(this);
        pack();
        // The first fetch happens during construction, so without a working Controler.edas24Client
        // the dialog opens through failed.
        toGUI();
    }

    /** A new, empty body of this parameter. */
    protected abstract Edas24IPIO.Body newBody();

    protected void processWindowEvent(WindowEvent windowEvent) {
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        }
        super.processWindowEvent(windowEvent);
    }

    private void failed(Exception ex) {
        logger.warn(ex.getMessage(), ex);
        // The cast fails unless the owner is an EdasFrame; on failure the frame's status bar shows
        // the message and its GUI is disabled.
        EdasFrame frame = (EdasFrame) this.getOwner();
        frame.warnStatusBar("Exception: " + ex.getMessage());
        frame.enableGUI(false);
    }

    /** Reads the parameter of the selected sensor into the fields. */
    void toGUI() {
        try {
            // The reply body arrives as RAW bytes and is parsed into a fresh typed body.
            Edas24IPIO.Frame frm = Controler.edas24Client.getEdas24IPIO().inquire(jComboBoxSensor.getSelectedIndex(), code);
            Edas24IPIO.Body body = newBody();
            body.read(new ByteArrayInputStream(((Edas24IPIO.RAW) frm.body).data));
            for (int i = 0; i < fields.length; i++) {
                Object member = fields[i].get(body);
                // Each member's get is called by reflection; trim drops surrounding blanks so the
                // field shows the bare value.
                texts[i].setText(String.valueOf(member.getClass().getMethod("get").invoke(member)).trim());
            }
        } catch (Exception ex) {
            failed(ex);
        }
    }

    /** Writes the fields as the parameter of the selected sensor. */
    void toModel() {
        try {
            Edas24IPIO.Body body = newBody();
            for (int i = 0; i < fields.length; i++) {
                Object member = fields[i].get(body);
                // The parser is chosen by get's return type: String stays text, short goes through
                // Short, long through Long and anything else through Integer, so text 215 for a
                // Signed16 member becomes Short 215. Text that does not parse throws into failed,
                // and nothing is sent.
                Class<?> type = member.getClass().getMethod("get").getReturnType();
                Method set = member.getClass().getMethod("set", type);
                String text = texts[i].getText().trim();
                if (type == String.class)
                    set.invoke(member, text);
                else if (type == short.class)
                    set.invoke(member, Short.valueOf(text));
                else if (type == long.class)
                    set.invoke(member, Long.valueOf(text));
                else
                    set.invoke(member, Integer.valueOf(text));
            }
            // CONFIG is sent only after every field has parsed.
            Controler.edas24Client.getEdas24IPIO().config(jComboBoxSensor.getSelectedIndex(), code, body);
        } catch (Exception ex) {
            failed(ex);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonGet) {
            toGUI();
            return;
        }
        // Set writes and then closes whatever the outcome, Cancel only closes, and Get returns
        // above with the dialog still open.
        if (e.getSource() == jButtonSet)
            toModel();
        dispose();
    }

    public void itemStateChanged(ItemEvent ie) {
        // Changing the sensor refetches, so the fields always show the selected sensor.
        toGUI();
    }
}

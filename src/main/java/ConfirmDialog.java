/**
 * Modal Yes/No dialog; result stays 1 (Yes) unless No is pressed.
 */
public final class ConfirmDialog extends java.awt.Dialog implements
	java.awt.event.ActionListener {
    java.awt.Button yesButton = new java.awt.Button("Yes");
    java.awt.Button noButton = new java.awt.Button("No");
    // 1 for Yes, 2 for No
    int result = 1;
    
    public ConfirmDialog(String title, String msg) {
	super(new java.awt.Frame(), title, true);

	this.setLayout(null);

	java.awt.Component label = new java.awt.Label(msg,
		java.awt.Label.CENTER);
	this.add(label);
	label.setBounds(0, 30, 300, 35);

	add(yesButton);
	add(noButton);
	yesButton.setBounds(50, 75, 50, 30);
	noButton.setBounds(150, 75, 50, 30);
	yesButton.addActionListener(this);
	noButton.addActionListener(this);

	this.setBounds(100, 100, 250, 150);
    }

    public final void actionPerformed(java.awt.event.ActionEvent e) {
	Object obj = e.getSource();
	
	if (obj == yesButton) {
	    result = 1;
	} else if (obj == noButton) {
	    result = 2;
	}
	// Hiding the dialog ends the modal wait inside ask.
	this.setVisible(false);
    }

    // shows the modal dialog and returns the chosen answer
    public final int ask() {
	// Blocks until a button hides the dialog, because it is modal.
	this.setVisible(true);
	// Disposing the hidden owner frame disposes this dialog too.
	this.getOwner().dispose();
	return(this.result);
    }
}

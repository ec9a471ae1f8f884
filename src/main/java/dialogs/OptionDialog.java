package dialogs;

/**
 * The option dialog under its other package name: dialog.OptionDialog, with no code of its own.
 */
public class OptionDialog extends dialog.OptionDialog {
}

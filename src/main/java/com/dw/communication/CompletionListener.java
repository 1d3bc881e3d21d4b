package com.dw.communication;

/**
 * Receives the level picked in the "Who can find you" choice dialog. A pick equal to the level
 * shown when the dialog opened changes nothing; any other level is saved through the setter.
 */
public final class CompletionListener implements BackupWriter {
    /** The visibility level the dialog opened with. */
    public final String displayed;
    public final BackupWriter setter;

    public CompletionListener(String displayed, BackupWriter setter) {
        this.displayed = displayed;
        this.setter = setter;
    }

    @Override
    public boolean accepts(String choice) {
        if (choice == null || choice.isEmpty() || choice.equals(displayed)) return false;
        return setter.accepts(choice);
    }
}

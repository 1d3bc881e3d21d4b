package translate;

import java.io.File;

/** The folders of the downloaded models: one per model type and name, under root. */
public final class ModelFolders {

    public final File root;

    public ModelFolders(File root) {
        this.root = root;
    }

    /** The folder of the named model, made when missing; base models have their own folder. */
    public File c(String name, b5.l_2 type, boolean base) throws x4.a_2 {
        File folder = new File(new File(root, (base ? "base_" : "") + type.name().toLowerCase()), name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new x4.a_2("Could not create the model folder " + folder);
        }
        return folder;
    }
}

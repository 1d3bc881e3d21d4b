// Stand-in for ML Kit's model type (obfuscated b5.l_2): the kind of model a folder holds.
package b5;

public enum l_2 {
    TRANSLATE
}

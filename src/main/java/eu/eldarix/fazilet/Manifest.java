package eu.eldarix.fazilet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "eu.eldarix.fazilet.permission.C2D_MESSAGE";
    }
}

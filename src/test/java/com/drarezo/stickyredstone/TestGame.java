package com.drarezo.stickyredstone;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import standin.Loader;

/** Boots the stand-in game once per test run, as a player's game loads the mod. */
public final class TestGame {
    public static final Path RUN_DIR = Path.of("").toAbsolutePath();
    private static boolean booted;

    private TestGame() {
    }

    public static synchronized void boot() {
        if (booted) return;
        try {
            Loader.boot(Dist.CLIENT, RUN_DIR);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        booted = true;
    }
}

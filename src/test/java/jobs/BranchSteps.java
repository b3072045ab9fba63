package jobs;

import java.lang.reflect.Field;

import app.init.BranchLookup;

/**
 * The pickup library a patron chooses for a hold is kept by BranchLookup for the life of the app's process (and
 * the first hold prompt of a process picks one). All tests run in one JVM, which to the app is one process, so a
 * test that places a hold puts the choice back as a fresh process has it: none, and the next hold asks again.
 */
public final class BranchSteps {

    private BranchSteps() {
    }

    public static void forgetPickupChoice() {
        try {
            // The field is found by name, so renaming it in BranchLookup breaks this at run time,
            // not at compile time.
            Field selected = BranchLookup.class.getDeclaredField("selectedAccount");
            selected.setAccessible(true);
            // A static field: the target is null, and the value null means no choice yet.
            selected.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Checks the resolver's mapping from model names to protocol names, in a plain JUnit test with no
 * Android runtime.
 */
package app.remote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SamsungOsResolverTest {

    @Test
    public void theSeriesLetterOfTheModelNameTellsTheProtocol() {
        // Leading and trailing spaces and lower case still resolve. A name with no model pattern,
        // or one cut short, resolves to null.
        String[][] cases = {
                {"UE40F6400", "SAMSUNG_OS"}, {" ue32b5000 ", "SAMSUNG_OS"},
                {"UE48H6400", "TRANSITION_OS"}, {"UE55JU6400", "TRANSITION_OS"},
                {"UE55KU6000", "TYZEN_OS"}, {"QE55Q60T", "TYZEN_OS"}, {"UE43AU7100", "TYZEN_OS"},
                {"[TV] Samsung", null}, {"UE40", null}};
        for (String[] c : cases) assertEquals(c[0], c[1], SamsungOsResolver.INSTANCE.resolve(c[0]));
    }
}

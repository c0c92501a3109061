/*
 * Tests PasswordUtils, first each criterion on its own, then the combined check against passwords
 * that each miss exactly one rule.
 */
package fr.lanmevo.rmoi;

import static fr.lanmevo.rmoi.PasswordUtils.critereCaractereSpecialRespecte;
import static fr.lanmevo.rmoi.PasswordUtils.critereChiffreRespecte;
import static fr.lanmevo.rmoi.PasswordUtils.critereLongueurRespecte;
import static fr.lanmevo.rmoi.PasswordUtils.critereMinMajRespecte;
import static fr.lanmevo.rmoi.PasswordUtils.isMdpNotValide;
import static fr.lanmevo.rmoi.PasswordUtils.isMdpValide;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordUtilsTest {

    @Test
    public void eachCriterionHasItsRule() {
        assertTrue(critereLongueurRespecte("12345678"));
        assertFalse(critereLongueurRespecte("1234567"));
        assertTrue(critereMinMajRespecte("aB"));
        // One string without upper case and one without lower case, because the rule needs both.
        assertFalse(critereMinMajRespecte("ab1!"));
        assertFalse(critereMinMajRespecte("AB1!"));
        assertTrue(critereChiffreRespecte("a1"));
        assertFalse(critereChiffreRespecte("aB!"));
        // A space counts as special because it is neither a letter nor a digit.
        assertTrue(critereCaractereSpecialRespecte("a b"));
        // é is a letter to Character.isLetterOrDigit, so accented letters do not meet the
        // special-character rule.
        assertFalse(critereCaractereSpecialRespecte("aB1é"));
    }

    @Test
    public void aValidPasswordMeetsAllFour() {
        assertTrue(isMdpValide("Rmoi2024!"));
        // In order, these miss length (7 characters), upper case, a special character and a digit;
        // the string is passed as the message so a failure names its case.
        for (String missingOne : new String[]{"Rm2024!", "rmoi2024!", "Rmoi2024", "Rmoi!!!!"}) {
            assertFalse(missingOne, isMdpValide(missingOne));
            assertTrue(missingOne, isMdpNotValide(missingOne));
        }
    }
}

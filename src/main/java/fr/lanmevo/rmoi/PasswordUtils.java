package fr.lanmevo.rmoi;

/**
 * The password rules: at least 8 characters, a lower- and an upper-case letter, a digit and a
 * special character (neither letter nor digit).
 */
public final class PasswordUtils {

    private PasswordUtils() {
    }

    public static boolean critereLongueurRespecte(String mdp) {
        return mdp.length() >= 8;
    }

    public static boolean critereMinMajRespecte(String mdp) {
        return mdp.chars().anyMatch(Character::isLowerCase) && mdp.chars().anyMatch(Character::isUpperCase);
    }

    public static boolean critereChiffreRespecte(String mdp) {
        return mdp.chars().anyMatch(Character::isDigit);
    }

    public static boolean critereCaractereSpecialRespecte(String mdp) {
        return mdp.chars().anyMatch(c -> !Character.isLetterOrDigit(c));
    }

    public static boolean isMdpValide(String mdp) {
        return critereLongueurRespecte(mdp) && critereMinMajRespecte(mdp)
                && critereChiffreRespecte(mdp) && critereCaractereSpecialRespecte(mdp);
    }

    public static boolean isMdpNotValide(String mdp) {
        return !isMdpValide(mdp);
    }
}

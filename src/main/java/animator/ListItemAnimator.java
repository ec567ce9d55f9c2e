package animator;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

/**
 * The item animator of the news lists: new rows fade in while moving up.
 */
public class ListItemAnimator extends FadeInUpAnimator {
}

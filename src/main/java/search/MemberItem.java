package search;

import profile.UserProfile;

/**
 * A row of the user search results.
 */
public class MemberItem extends UserProfile {
}

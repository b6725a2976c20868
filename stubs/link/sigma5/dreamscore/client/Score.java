// Stand-in for the score service's client: the score-board service cannot be had here.
package link.sigma5.dreamscore.client;

/** One entry of a score board: the player's name and the score. */
public record Score(String userName, long score) {}

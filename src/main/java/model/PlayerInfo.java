package model;

/**
 * What a player reports about itself through PlayerApi.logInfo().
 */
public class PlayerInfo {
}

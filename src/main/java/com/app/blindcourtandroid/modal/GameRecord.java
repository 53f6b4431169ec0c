package com.app.blindcourtandroid.modal;

/**
 * A user's record in one game type; UserProfile keeps an empty one per type and reads nothing from it.
 */
public class GameRecord {
}

public final class PlayerState {

    byte type;
    byte speed;
    byte rate;
    short score = 0;
    byte state;

    PlayerState() {
        type = 0;
        speed = 3;
        rate = 2;
        state = 0;
    }

    // copy the state to dest, then reset type, state and score

    final void copyTo(PlayerState dest) {

        dest.score = score;
        dest.speed = speed;
        dest.rate = rate;
        dest.type = type;
        dest.state = state;

        // speed and rate stay in the source; only type, state and score are cleared.
        type = 0;
        state = 0;
        score = 0;
    }
}

public final class PlayerState {

    byte type;
    byte direction;
    byte shape;
    short score = 0;
    byte state;

    PlayerState() {
        type = 0;
        direction = 3;
        shape = 2;
        state = 0;
    }

    // copy the state to dest, then reset type, state and score

    final void copyTo(PlayerState dest) {

        dest.score = score;
        dest.direction = direction;
        dest.shape = shape;
        dest.type = type;
        dest.state = state;

        // direction and shape stay in the source; only type, state and score are cleared.
        type = 0;
        state = 0;
        score = 0;
    }
}

package com.sonyericsson.j2.commands;

/**
  * Command class for representing set screen state request.
  *
  */
public class OpenAppSetScreenstate extends Command {

    private int state;

    /**
     * State.
     *
     * @param state screen state to set
     */
    public OpenAppSetScreenstate(int state) {
        super(COMMAND_OPEN_APP_SET_SCREENSTATE, 1);

        this.state = state;

        // Only the low byte reaches the payload. state keeps the full int, which toString shows.
        data[0] = (byte) state;
    }

    @Override
    public String toString() {
        return super.toString("STATE=%d", state);
    }
}

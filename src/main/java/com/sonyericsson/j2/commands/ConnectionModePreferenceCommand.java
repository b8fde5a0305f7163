/*
 * Preference command that carries a connection mode. It can be built from an enum value, a raw int
 * or a received frame; all three paths pass the raw int to SimplePreferenceCommand and keep the
 * matching enum constant for callers.
 */
package com.sonyericsson.j2.commands;

public class ConnectionModePreferenceCommand extends SimplePreferenceCommand {

    /**
     * Maps each mode to the integer used for it; no constant has the value 4.
     */
    public enum ConnectionMode {
        MULTIPOINT_MASTER_1(0),
        MULTIPOINT_MASTER_2(1),
        SINGLEPOINT_DEVICE_1(2),
        SINGLEPOINT_DEVICE_2(3),
        NONE(5);

        int mode;

        ConnectionMode(int mode) {
            this.mode = mode;
        }

        /**
         * Maps 0 to 3 to their constants; every other value, including 4, 5 and negatives, gives
         * NONE.
         */
        public static ConnectionMode fromInt(int mode) {
            ConnectionMode connectionMode;
            switch (mode) {
                case 0:
                    connectionMode = ConnectionMode.MULTIPOINT_MASTER_1;
                    break;

                case 1:
                    connectionMode = ConnectionMode.MULTIPOINT_MASTER_2;
                    break;

                case 2:
                    connectionMode = ConnectionMode.SINGLEPOINT_DEVICE_1;
                    break;

                case 3:
                    connectionMode = ConnectionMode.SINGLEPOINT_DEVICE_2;
                    break;
                default:
                    connectionMode = ConnectionMode.NONE;
            }
            return connectionMode;
        }

        /**
         * Worked out from NONE's value: 5 - 1 = 4, which matches the four constants other than
         * NONE.
         */
        public static int getConnectionModeCount() {
            return ConnectionMode.NONE.mode - 1;
        }
    }
    private ConnectionMode mConnectionMode;

    public ConnectionModePreferenceCommand(ConnectionMode connectionMode) {
        this(connectionMode.mode);
    }

    public ConnectionModePreferenceCommand(byte[] message) {
        // Reads the mode from the second payload byte, message[4].
        this(message[4]);
    }

    /**
     * The raw value goes to the parent unchanged, so an unknown int such as 7 is passed on as 7
     * while getConnectionMode reports NONE.
     */
    public ConnectionModePreferenceCommand(int connectionMode) {
        super(PREFERENCE_CONNECTION_MODE, connectionMode);
        mConnectionMode = ConnectionMode.fromInt(connectionMode);
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }
}

/*
 * Streams accelerometer readings to a local Android socket as length-prefixed binary records. The
 * constructor takes the accelerometer's sensor id from the sensor configs, and connect and close
 * act only for that id. After connect, each sendAccelerometerData call writes a 20-byte header and
 * then three floats. The output stream is created on the first send and kept in accOutStream until
 * close clears both the stream and the socket.
 */
package com.sonyericsson.j2.connection;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.config.SensorConfig;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class LocalServerConnection {
    /**
     * Each raw axis reading is divided by this before it is sent; for example, a raw x of 835 is
     * written as about 2.0.
     */
    public static final float GRAVITY_FACTOR = 417.67575f;
    private DataOutputStream accOutStream;
    private LocalSocket accSocket;
    /**
     * This stays 0 if no config type contains "accelerometer"; if several configs match, the last
     * one wins.
     */
    private int accSensorId;

    public LocalServerConnection(Iterator<SensorConfig> sensorConfigs) {
        while (sensorConfigs.hasNext()) {
            SensorConfig curSensorConfig = sensorConfigs.next();
            // The match is a case-insensitive substring test on the sensor type.
            if (curSensorConfig.getType().toLowerCase().contains("accelerometer")) {
                accSensorId = curSensorConfig.getSensorId();
            }
        }
    }

    public boolean isSensorIdValid(int sensorId) {
        return sensorId == accSensorId;
    }

    public LocalSocket getAccSocket() {
        return accSocket;
    }

    /**
     * Any other sensor id is ignored, and accSocket is left unchanged.
     */
    public void connect(String localServerSocketAddress, int sensorId) throws IOException {
        if (sensorId == accSensorId) {
            accSocket = new LocalSocket();
            accSocket.connect(new LocalSocketAddress(localServerSocketAddress));
        }
    }

    private DataOutputStream sendSensorHeader(DataOutputStream outStream, LocalSocket accSocket,
            int expectedAccuracy, long timestamp, int expectedValueCount) throws IOException {
        // The stream is wrapped only once; later records reuse the one that is passed back in.
        if (outStream == null) {
            outStream = new DataOutputStream(accSocket.getOutputStream());
        }
        // The timestamp is scaled by one million; for example, 5 becomes 5000000.
        long timestampInNanoseconds = timestamp * 1000000;

        // The length counts the whole record, including this int: 4 + 4 + 8 + 4 header bytes, plus
        // 4 per float. For three values it is 32.
        outStream.writeInt(20 + (4 * expectedValueCount)); // Header (20 bytes)
                                                           // + (valueCount * 4)
        outStream.writeInt(expectedAccuracy);
        outStream.writeLong(timestampInNanoseconds);
        outStream.writeInt(expectedValueCount);

        return outStream;
    }

    public void sendAccelerometerData(int accuracy, long timeStamp, int x, int y,
            int z) throws IOException {
        // The value count of 3 must match the three floats written below, or the length prefix
        // would be wrong.
        accOutStream = sendSensorHeader(accOutStream,
                accSocket, 3, timeStamp, 3);

        accOutStream.writeFloat((float) x / GRAVITY_FACTOR);
        accOutStream.writeFloat((float) y / GRAVITY_FACTOR);
        accOutStream.writeFloat((float) z / GRAVITY_FACTOR);
    }

    public void close(int sensorId) throws IOException {
        if (sensorId == accSensorId) {
            if (accOutStream != null) {
                try {
                    // A failure here is only logged, so the socket below still gets closed.
                    accOutStream.close();
                    AhaLog.d("Closed socket for streaming acceleration data.");
                } catch (Exception e) {
                    AhaLog.d(e, "Failed closing accelerometer out stream.");
                }
                // Clearing the stream makes the next send wrap the output of whichever socket is
                // open at that time.
                accOutStream = null;
            }
            if (accSocket != null) {
                accSocket.close();
                accSocket = null;
            }
        }
    }

    public void closeAll() {
        try {
            // Passing the stored id means the id check in close always passes.
            close(accSensorId);
        } catch (IOException e) {
            AhaLog.d(e, "Failed closing all local server sockets (for streaming sensor data).");
        }
    }
}

package com.daltalix.command;

/**
 * The frame that carries a command to a JPD doppler, as the other commands of that family:
 * FE A0 07 02 00, the length of the frame less one, the command bytes, and the 8-bit sum of the
 * command bytes.
 */
public class PushCmdWrapper {
    private final AppPushCmd cmd;

    public PushCmdWrapper(AppPushCmd cmd) {
        this.cmd = cmd;
    }

    public byte[] getTotalResponseBody() {
        byte[] frame = new byte[6 + cmd.body.length + 1];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) 0xA0;
        frame[2] = 0x07;
        frame[3] = 0x02;
        frame[4] = 0x00;
        frame[5] = (byte) (frame.length - 1);
        byte sum = 0;
        for (int i = 0; i < cmd.body.length; i++) {
            frame[6 + i] = cmd.body[i];
            sum += cmd.body[i];
        }
        frame[frame.length - 1] = sum;
        return frame;
    }
}

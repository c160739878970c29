package com.daltalix.command;

/** A command for the JPD family given as hex text, such as "0101" (toco to zero). */
public class AppPushCmd {
    final byte[] body;

    public AppPushCmd(String hexCommand) {
        String hex = hexCommand.replace(" ", "");
        body = new byte[hex.length() / 2];
        for (int i = 0; i < body.length; i++) body[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
}

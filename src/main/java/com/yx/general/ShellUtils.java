package com.yx.general;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a command in a shell and collects its exit code and output.
 */
public class ShellUtils {

	public static class CommandResult {
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}

	/**
	 * Runs the command in su when isRoot, else in sh, and waits for it. A shell that cannot be
	 * started gives the result -1 with the reason as errorMsg; neither message is ever null.
	 */
	public static CommandResult execCommand(String command, boolean isRoot) {
		try {
			final Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			final ByteArrayOutputStream error = new ByteArrayOutputStream();
			// The error output is read beside the output, so neither pipe can fill and block the shell.
			Thread errorReader = new Thread(new Runnable() {
				@Override
				public void run() {
					copy(process.getErrorStream(), error);
				}
			});
			errorReader.start();
			OutputStream os = process.getOutputStream();
			// The trailing exit ends the shell after the command, so the output stream reaches its
			// end. The exit status is the command's last status, so "exit 3" gives 3.
			os.write((command + "\nexit\n").getBytes("UTF-8"));
			// Closing stdin also tells the shell there is no more input.
			os.close();
			ByteArrayOutputStream success = new ByteArrayOutputStream();
			copy(process.getInputStream(), success);
			// Waiting only after the output is drained means a full pipe cannot stall the process.
			int result = process.waitFor();
			// The join makes sure the error buffer is complete before it is read.
			errorReader.join();
			return new CommandResult(result, success.toString("UTF-8").trim(),
					error.toString("UTF-8").trim());
		} catch (IOException e) {
			return new CommandResult(-1, "", e.toString());
		} catch (InterruptedException e) {
			return new CommandResult(-1, "", e.toString());
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) {
		byte[] buffer = new byte[4096];
		try {
			// A read failure ends the copy quietly, and the bytes read so far are kept.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
		}
	}
}

/*
 * Checks the in-process server lifecycle through SolidServerControl. One test starts the server,
 * checks that it is open, registers and unregisters a thread, then stops it. The other runs this
 * class's main in a child JVM whose library path is an empty directory and expects exit code 3.
 */
package solid.ssc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Starting and stopping the in-process server through the engine library. */
public class ServerControlTest {
	@Test
	public void startsRegistersAndStopsTheServer() {
		SolidServerControl.instance();
		assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.startServer(null, 0));
		try {
			assertEquals(SolidServerControl.SSC_STATE_OPEN, SolidServerControl.getState());
			assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.registerThread());
			assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.unregisterThread());
		} finally {
			// stopServer sits in finally so that a failed state or register assertion does not
			// leave the server running for later tests.
			assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.stopServer(0));
		}
		// Once the server is stopped, getState gives -1 rather than SSC_STATE_OPEN.
		assertEquals(-1, SolidServerControl.getState());
	}

	@Test
	public void failsToInitializeWithoutTheLibrary() throws Exception {
		File empty = Files.createTempDirectory("nolib").toFile();
		// The child JVM uses this JVM's java binary and class path, and only java.library.path is
		// changed to point at the empty directory.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + empty,
			ServerControlTest.class.getName()).inheritIO().start();
		assertEquals(3, p.waitFor());
		empty.delete();
	}

	/** Exits with 3 when instance() throws SolidServerInitializationError. */
	public static void main(String[] args) {
		try {
			SolidServerControl.instance();
		} catch (SolidServerInitializationError e) {
			System.exit(3);
		}
		// Exit code 1 means instance() did not throw, so the parent test fails on its expected 3.
		System.exit(1);
	}
}

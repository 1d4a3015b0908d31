/*
 * Drives three editions of a taxi fare meter, each loaded by package name, through their own FXML
 * views and controllers on the JavaFX thread. Each test opens a fresh stage, fires buttons by node
 * id, and reads labels or private controller fields to check the fare, rate limits and night mode.
 * The notice test serves the page from a Python stub acting as the HTTP proxy. The close test
 * starts a second JVM whose main launches an edition and clicks Close.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.scene.web.WebView;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** One test a job of the three editions, driven through each program's own view and controller. */
class MeterJobsTest {

	@BeforeAll
	static void startFx() {
		// Started once for the whole class, because Platform.startup throws if called a second
		// time.
		Platform.startup(() -> {});
		// Keeps the toolkit alive after a test closes its last window, so later tests can still
		// use runLater.
		Platform.setImplicitExit(false);
	}

	@ParameterizedTest
	@CsvSource({ "taxi, 택시 미터기", "belderio, 计程计价器", "velvotor, Taxi money counter" })
	void launchShowsTitledStyledWindow(String edition, String title) throws Exception {
		// The edition's AppMain is created by reflection and started on the FX thread, as the
		// launcher would do.
		Stage stage = fx(() -> {
			Stage s = new Stage();
			((Application) Class.forName(edition + ".AppMain").getConstructor().newInstance()).start(s);
			return s;
		});
		assertTrue(stage.isShowing());
		assertEquals(title, stage.getTitle());
		// Only the first stylesheet is checked, by its path ending.
		assertTrue(stage.getScene().getStylesheets().get(0).endsWith(edition + "/app.css"));
		fx(() -> { stage.close(); return null; });
	}

	@ParameterizedTest
	@CsvSource({ "taxi, 원", "belderio, 元", "velvotor, Won" })
	void meterCountsStopsAndResets(String edition, String word) throws Exception {
		Stage stage = open(edition).stage;
		click(stage, "buttonStartStop");
		// About 2.3 seconds of running lets 1 to 3 one-second ticks land, allowing for timer
		// phase.
		Thread.sleep(2300);
		click(stage, "buttonStop");
		String stopped = text(stage, "labelDisplayMoney");
		int fare = fare(stopped, word);
		// Assumes a 1000 base and 100 per second: a shown 1200 gives 2 seconds.
		int seconds = (fare - 1000) / 100;
		assertTrue(seconds >= 1 && seconds <= 3 && fare == 1000 + seconds * 100, stopped);
		// Waiting past another tick proves the stopped meter no longer adds to the fare.
		Thread.sleep(1200);
		assertEquals(stopped, text(stage, "labelDisplayMoney"));
		click(stage, "buttonReset");
		assertEquals("1000 " + word, text(stage, "labelDisplayMoney"));
		// Reset while the meter runs stops it and shows the base fare.
		click(stage, "buttonStartStop");
		Thread.sleep(1200);
		click(stage, "buttonReset");
		Thread.sleep(1200);
		assertEquals("1000 " + word, text(stage, "labelDisplayMoney"));
		fx(() -> { stage.close(); return null; });
	}

	@ParameterizedTest
	@CsvSource({ "taxi, 원", "belderio, 元", "velvotor, Won" })
	void faresChangeLabelsAndMeter(String edition, String word) throws Exception {
		Stage stage = open(edition).stage;
		// Plus, plus, minus nets one step each: the base goes from 1000 to 2000 and the rate from
		// 100 to 200.
		click(stage, "buttonbasemoneyp", "buttonbasemoneyp", "buttonbasemoneym");
		click(stage, "buttonmoremoneyp", "buttonmoremoneyp", "buttonmoremoneym");
		assertEquals("2000", text(stage, "labelbasemoney"));
		assertEquals("200", text(stage, "labelmoremoney"));
		click(stage, "buttonStartStop");
		Thread.sleep(1800);
		click(stage, "buttonStop");
		int fare = fare(text(stage, "labelDisplayMoney"), word);
		// With base 2000 and rate 200, any fare of at least one tick is 2000 plus a multiple of
		// 200, e.g. 2200.
		assertTrue(fare > 2000 && (fare - 2000) % 200 == 0, "fare " + fare);
		// The minus buttons stop at 0 rather than going below.
		click(stage, "buttonbasemoneym", "buttonbasemoneym", "buttonbasemoneym");
		click(stage, "buttonmoremoneym", "buttonmoremoneym", "buttonmoremoneym");
		assertEquals("0", text(stage, "labelbasemoney"));
		assertEquals("0", text(stage, "labelmoremoney"));
		fx(() -> { stage.close(); return null; });
	}

	@ParameterizedTest
	@ValueSource(strings = { "taxi", "belderio", "velvotor" })
	void nightModeOnlyFromMidnightToFour(String edition) throws Exception {
		Opened app = open(edition);
		CheckBox box = (CheckBox) app.stage.getScene().lookup("#checkSimYaMode");

		// Hour 10 lies outside the midnight-to-four window, so the checkbox must refuse to stay
		// selected and leave the rate at 100.
		setHour(10);
		click(app.stage, "checkSimYaMode");
		assertFalse(box.isSelected());
		assertEquals(100, get(app.controller, "moremoney"));
		Thread.sleep(500);
		// The refusal message appears in a Popup; the wait gives it time to show.
		Window popup = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Popup && w.isShowing())
				.findFirst().orElseThrow());
		assertTrue(((Label) popup.getScene().lookup("#lblMessage")).getText().contains("4"));
		// A real mouse click at the popup's center dismisses it, because the test needs a click on
		// screen and not a fired event.
		fx(() -> {
			Robot robot = new Robot();
			robot.mouseMove(popup.getX() + popup.getWidth() / 2, popup.getY() + popup.getHeight() / 2);
			robot.mouseClick(MouseButton.PRIMARY);
			return null;
		});
		Thread.sleep(300);
		assertFalse(popup.isShowing());

		// Unchecking when night mode was never enabled takes nothing off.
		fx(() -> { box.setSelected(true); return null; });
		click(app.stage, "checkSimYaMode");
		assertEquals(100, get(app.controller, "moremoney"));

		// At hour 2 the check is accepted and 100 is added to the rate, giving 200.
		setHour(2);
		click(app.stage, "checkSimYaMode");
		assertTrue(box.isSelected());
		assertEquals(200, get(app.controller, "moremoney"));
		// A confirmation window with an OK button is expected to be open.
		assertTrue(fx(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().lookup("#btnOK") != null)));
		click(app.stage, "checkSimYaMode");
		assertEquals(100, get(app.controller, "moremoney"));
		// Unchecking takes the night charge off, but the rate never goes below 0.
		click(app.stage, "checkSimYaMode", "buttonmoremoneym", "buttonmoremoneym", "checkSimYaMode");
		assertEquals(0, get(app.controller, "moremoney"));
		// Copying the list first avoids changing Window.getWindows while iterating as popups are
		// hidden.
		fx(() -> { new java.util.ArrayList<>(Window.getWindows()).forEach(Window::hide); return null; });
	}

	@ParameterizedTest
	@ValueSource(strings = { "taxi", "belderio", "velvotor" })
	void noticeShowsServedDataTxt(String edition) throws Exception {
		int port;
		// Binding port 0 finds a free port, which is released at once for the stub to claim.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process stub = new ProcessBuilder("python3", "stubs/notice_server.py", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(new File("target/notice-stub.log")).start();
		try {
			// Plain HTTP requests from this JVM then go through the stub as a proxy, so it can
			// answer the notice page.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			// Gives the Python process time to start listening before the WebView loads.
			Thread.sleep(500);
			Stage stage = open(edition).stage;
			WebView webView = (WebView) stage.getScene().lookup("#webView");
			String expected = Files.readString(Path.of("stubs/notice/data.txt")).trim();
			String shown = "";
			// Polls up to 100 times at 200 ms, about 20 seconds, until the page body contains the
			// served text.
			for (int i = 0; i < 100 && !shown.contains(expected); i++) {
				Thread.sleep(200);
				shown = fx(() -> String.valueOf(webView.getEngine()
						.executeScript("document.body ? document.body.textContent : ''")));
			}
			assertTrue(shown.contains(expected), shown);
			fx(() -> { stage.close(); return null; });
		} finally {
			// The stub is stopped even when the assertion or the load fails.
			stub.destroy();
		}
	}

	/** Runs an edition's own AppMain.main in a JVM of its own, which must end once Close is clicked. */
	@ParameterizedTest
	@ValueSource(strings = { "taxi", "belderio", "velvotor" })
	void closeExitsTheProgram(String edition) throws Exception {
		// The child runs this class's main with the edition name, using the same java binary and
		// classpath.
		Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), MeterJobsTest.class.getName(), edition)
				.redirectErrorStream(true).redirectOutput(new File("target/close-" + edition + ".log")).start();
		try {
			// A program that does not exit within 60 seconds fails, and the exit code must be 0.
			assertTrue(program.waitFor(60, TimeUnit.SECONDS), "still running after Close");
			assertEquals(0, program.exitValue());
		} finally {
			// Kills the child if it is still alive after a timeout.
			program.destroyForcibly();
		}
	}

	/** The program of closeExitsTheProgram: starts the edition and clicks Close once its window shows. */
	public static void main(String[] args) throws Exception {
		// Every 500 ms the first showing window gets its buttonClose fired; runLater throws
		// IllegalStateException until the toolkit starts, which is ignored.
		Thread clicker = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(500);
					Platform.runLater(() -> Window.getWindows().stream().filter(Window::isShowing).findFirst()
							.ifPresent(w -> ((ButtonBase) w.getScene().lookup("#buttonClose")).fire()));
				} catch (IllegalStateException | InterruptedException notStartedYet) {
				}
			}
		});
		// As a daemon, the clicker alone cannot keep the child JVM running, so only the edition's
		// own exit matters.
		clicker.setDaemon(true);
		clicker.start();
		// The cast to Object passes the empty array as the single argument instead of spreading it
		// as varargs.
		Class.forName(args[0] + ".AppMain").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
	}

	/**
	 * Keeps the stage with the controller, whose private fields the night-mode test reads.
	 */
	record Opened(Stage stage, Object controller) {
	}

	/** Loads an edition's roottest.fxml with its controller and shows it, as AppMain.start does. */
	private static Opened open(String edition) throws Exception {
		return fx(() -> {
			Stage stage = new Stage();
			// The FXML is resolved next to each edition's AppMain class, so each edition loads its
			// own view.
			FXMLLoader loader = new FXMLLoader(Class.forName(edition + ".AppMain").getResource("roottest.fxml"));
			Parent root = loader.load();
			Object controller = loader.getController();
			// The controller gets its stage through a setPrimaryStage method found by reflection.
			controller.getClass().getMethod("setPrimaryStage", Stage.class).invoke(controller, stage);
			stage.setScene(new Scene(root));
			stage.show();
			return new Opened(stage, controller);
		});
	}

	private static void click(Stage stage, String... ids) throws Exception {
		for (String id : ids) {
			// Each id is fired in its own FX task, in the given order, with each awaited before
			// the next.
			fx(() -> { ((ButtonBase) stage.getScene().lookup("#" + id)).fire(); return null; });
		}
	}

	private static String text(Stage stage, String id) throws Exception {
		return fx(() -> ((Label) stage.getScene().lookup("#" + id)).getText());
	}

	private static int fare(String text, String word) {
		// The whole label must be digits, one space and the currency word, e.g. "1300 원" gives
		// 1300.
		Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(word)).matcher(text);
		assertTrue(m.matches(), text);
		return Integer.parseInt(m.group(1));
	}

	/** Sets the default time zone so that the local hour is now the given one. */
	private static void setHour(int hour) {
		// Picks an offset from -12 to +11: if UTC is 22 and hour is 2, floorMod(-8, 24) is 16,
		// minus 12 gives +4, and 22 + 4 wraps to 2.
		int offset = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
	}

	private static int get(Object controller, String name) throws Exception {
		// Only fields declared on the controller's own class are found, not inherited ones.
		Field f = controller.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(controller);
	}

	/** Runs on the FX thread and waits for the result. */
	private static <T> T fx(Callable<T> work) throws Exception {
		// Errors thrown on the FX thread complete the future exceptionally, so get rethrows them
		// wrapped in ExecutionException.
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// Fails with a TimeoutException if the FX thread does not run the work within 30 seconds.
		return result.get(30, TimeUnit.SECONDS);
	}
}

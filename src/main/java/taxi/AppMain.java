/*
 * Starts the meter window: main prints the default amounts and the current hour to the console,
 * then launch calls start, which loads the FXML and stylesheet and gives the stage to the
 * controller before showing it.
 */
package taxi;

import java.util.Calendar;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class AppMain extends Application {
	
	public void start(Stage primaryStage) throws Exception {
		
		FXMLLoader loader = new FXMLLoader( getClass().getResource("roottest.fxml") );
		Parent root = loader.load();
		
		RootController controller = loader.getController();
		// The controller needs this stage as the owner of its dialog and popup.
		controller.setPrimaryStage(primaryStage);
		
		Scene scene = new Scene(root);//提供场景
		scene.getStylesheets().add(getClass().getResource("app.css").toString()); // 加载css文件
		primaryStage.setTitle("택시 미터기");
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	
	public static void main(String[] args) {
		
		System.out.println("기본금액: 1000원");
		System.out.println("추가금액(초당): 100원");
		
		Calendar cal = Calendar.getInstance();
		int time = cal.get(Calendar.HOUR_OF_DAY);
		System.out.println("현재시각: " + time + "시");
		
		launch(args);
	}
}

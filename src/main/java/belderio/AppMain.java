/*
 * Starts the meter window: main prints the default amounts and the current hour, then launch calls
 * start, which builds the scene from the FXML and stylesheet and hands the stage to the controller
 * before showing it.
 */
package belderio;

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
		// The controller uses this stage as the owner of the dialog and popup it opens.
		controller.setPrimaryStage(primaryStage);
		
		Scene scene = new Scene(root);//提供场景
		scene.getStylesheets().add(getClass().getResource("app.css").toString()); // 加载css文件
		primaryStage.setTitle("计程计价器");
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	
	public static void main(String[] args) {
		
		System.out.println("基本金额: 1000元");
		System.out.println("追加金额(秒): 100元");
		
		Calendar cal = Calendar.getInstance();
		int time = cal.get(Calendar.HOUR_OF_DAY);
		System.out.println("现时时间:  " + time + "钟");
		
		launch(args);
	}
}

/*
 * Prints the default base and per-second charges and the current hour to the console, then starts
 * JavaFX, which loads the layout, gives its controller the stage and shows the window with the
 * stylesheet applied.
 */
package velvotor;

import java.util.Calendar;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class AppMain extends Application {
    @Override
    public void start(Stage primaryStage) throws Exception {
	FXMLLoader loader = new FXMLLoader(getClass().getResource("roottest.fxml"));
	Parent root = loader.load();

	// The controller keeps this stage as the owner of the midnight mode dialog and popup it opens
	// later.
	EnglishRootController controller = loader.getController();
	controller.setPrimaryStage(primaryStage);
		
	Scene scene = new Scene(root);
	scene.getStylesheets().add(getClass().getResource("app.css").toString());

	primaryStage.setTitle("Taxi money counter");
	primaryStage.setScene(scene);
	primaryStage.show();
    }
    
    public static void main(String[] args) {
	System.out.println("Base Money: 1,000 Won");
	System.out.println("Extra Charges(Per Second): 100 Won");
	Calendar cal = Calendar.getInstance();
	int time = cal.get(Calendar.HOUR_OF_DAY);
	System.out.println("Current Hour: " + time);
	launch(args);
    }
}

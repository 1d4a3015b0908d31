/*
 * Runs a fare meter: a background Task counts elapsed seconds and publishes i*moremoney +
 * basemoney as its message, which is bound to the fare label. The plus and minus handlers change
 * those two fields, and the task reads them again on every tick. Start and Reset both call Stop
 * first, which cancels the task and unbinds the label. The checkbox handler adds 100 to moremoney
 * only at hours 0 to 3 and otherwise shows a popup owned by the stage from setPrimaryStage.
 */
package taxi;

import java.net.URL;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class RootController implements Initializable {
	//자동으로 연결하는 것이고 fxml에서는 선언만 해놓는 것이다. 
	@FXML private Label labelDisplayMoney;
	@FXML private Label labelbasemoney;
	@FXML private Label labelmoremoney;
	
	@FXML private Button buttonStartStop;
	@FXML private Button buttonClose;
	@FXML private Button buttonStop;
	@FXML private Button buttonReset;
	@FXML private Button buttonbasemoneym;
	@FXML private Button buttonbasemoneyp;
	@FXML private Button buttonmoremoneym;
	@FXML private Button buttonmoremoneyp;
	@FXML private Button buttonBulDakXYZ;
	
	@FXML private TextField basemoneytext;
	@FXML private TextField moremoneytext;
	
	
	@FXML private CheckBox checkSimYaMode;
	
	@FXML private WebView webView;
	
	private WebEngine browser;
	
    /**
     * Current or last meter task; null until the first Start, then replaced by each Start once the
     * old one is cancelled.
     */
    private Task<Void> task;
    
    /**
     * A daemon thread, so it does not keep the JVM alive after exit.
     */
    private Thread thread;
    int basemoney = 1000;
    int moremoney = 100;
    
    /**
     * Set to 1 when the checkbox handler raises moremoney; tested when the box is cleared.
     */
    int sm = 0;

    String link = "http://meterinfo.example/data.txt";
    Calendar cal = Calendar.getInstance();
	/**
	 * The hour (0 to 23), read when the controller is created and again by each night-mode check.
	 */
	int time = cal.get(Calendar.HOUR_OF_DAY);

	/**
	 * Owner of the dialog and popup; AppMain sets it right after loading the FXML.
	 */
	private Stage primaryStage;
	public void setPrimaryStage(Stage primaryStage) {
		this.primaryStage = primaryStage;
		}
    
	
	public void initialize(URL location, ResourceBundle resources) {
		
	buttonClose.setOnAction(event -> handleBtnCloseAction(event));
    buttonStartStop.setOnAction(event -> handleBtnStartAction(event));
    buttonStop.setOnAction(event -> handleBtnStopAction(event));
    buttonbasemoneym.setOnAction(event -> handleBtnBaseMoneym(event));
    buttonbasemoneyp.setOnAction(event -> handleBtnBaseMoneyp(event));
    buttonmoremoneym.setOnAction(event -> handleBtnMoreMoneym(event));
    buttonmoremoneyp.setOnAction(event -> handleBtnMoreMoneyp(event));
    buttonReset.setOnAction(event -> handleBtnResetAction(event));
    
		browser = webView.getEngine();        // WebEngine의 핸들러를 얻는다. 
        browser.load(link);            // 사이트로 이동
        

	}
	

	
	public void handleBtnCloseAction(ActionEvent e) {
		Platform.exit();
	}
	
	public void handleBtnStartAction(ActionEvent e) {
		
		handleBtnStopAction(e);       // 이전 task 중지
        // task 생성
        task = new Task<Void>() {
 
            @Override
            protected Void call() throws Exception {
                // i counts whole seconds since this Start; with the defaults, tick 3 shows 3*100 +
                // 1000 = 1300.
                int i = 0;
                while (i >= 0) {
                    if(isCancelled()) {
                        break;
                    }else {
                        //여기에 동작 작성하면 됨 여기서는 1초마다 i를 1씩 더함
                        updateProgress(i, 999999999); // 진행 상황을 알려줌
                        // Both fields are read fresh on each tick, so a change applies to the
                        // whole count: with moremoney raised to 200, tick 5 shows 5*200 + 1000 =
                        // 2000.
                        updateMessage((i*moremoney + basemoney) + " 원"); // Label의 text를 바꿔줌
                        try {
                            // Task.cancel() interrupts this thread, so a Stop ends the sleep at
                            // once rather than after the full second.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt without cancellation is ignored and counting goes on.
                            if(isCancelled()) {
                                break;
                            }
                        }
                        i = i + 1;
                    }
                }
                return null;
            }
        };
        // label의 text를 바꾸는 업데이트를 진행하기때문에 binding해줌
        labelDisplayMoney.textProperty().bind(task.messageProperty());
        thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();        // 쓰레드 시작
	}
	/**
	 * With no task yet only the unbind runs, which does nothing on an unbound property; the label
	 * keeps the last total it showed.
	 */
	public void handleBtnStopAction(ActionEvent e) {
		if (task != null) {
			task.cancel();       // 메인 아닌 스레드 중지
		}
		labelDisplayMoney.textProperty().unbind();      // binding 해제
	}
	
	/**
	 * Subtracts 1000 only while above 100: the default 1000 drops to 0 on one press, then stays at
	 * 0.
	 */
	public void handleBtnBaseMoneym(ActionEvent e) {
		if(basemoney > 100) { basemoney = basemoney - 1000; }
		labelbasemoney.setText(String.valueOf(basemoney));
		}
	public void handleBtnBaseMoneyp(ActionEvent e) {basemoney = basemoney+1000; labelbasemoney.setText(String.valueOf(basemoney));}
	/**
	 * Same pattern with a step of 100: the default 100 drops to 0, then stays there.
	 */
	public void handleBtnMoreMoneym(ActionEvent e) {
		if(moremoney > 10) { moremoney = moremoney - 100; }
		labelmoremoney.setText(String.valueOf(moremoney));
		}
	public void handleBtnMoreMoneyp(ActionEvent e) {moremoney = moremoney+100; labelmoremoney.setText(String.valueOf(moremoney));}
	

	
	public void handleCheckSimYa(ActionEvent e) throws Exception {
		if (checkSimYaMode.isSelected()) {
	
			Stage dialog = new Stage(StageStyle.UTILITY);
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initOwner( primaryStage );
			dialog.setTitle("심야모드 안내");
			
			AnchorPane anchorPane = FXMLLoader.load(getClass().getResource("simYaMode_dialog.fxml"));
			Button btnOK = (Button) anchorPane.lookup("#btnOK");
			btnOK.setOnAction( event -> dialog.close() );
			Scene scene = new Scene(anchorPane);
			dialog.setScene(scene);
			dialog.setResizable(false);
			// show does not block, so the hour check below runs while the dialog is still open.
			dialog.show();
			
			
			// Hours 0 to 3 pass: at 02:30 the hour is 2, at 04:00 it is 4 and fails.
			time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (time<=3) {
				moremoney = moremoney + 100;
				sm = 1;
				System.out.println("심야모드 활성화: " + moremoney + " 로 재설정됨");
			}
			else {
				handleSimYaPopup();
				// setSelected does not fire the action event, so this uncheck skips the else
				// branch below and moremoney stays unchanged.
				checkSimYaMode.setSelected(false);
			}
		}
		else {
			// sm is set only on enabling and is never cleared, so every later uncheck subtracts
			// 100, down to 0 at the least.
			if(sm>0) {
				moremoney = Math.max(moremoney - 100, 0);
				System.out.println("심야모드 비성화: " + moremoney + " 로 재설정됨");
			}
			else {
				System.out.println("심야모드는 이미 비활성화 되어 있었습니다.");
			}
		}
	}
	
	public void handleBtnResetAction(ActionEvent e) {
		// Stop first: it unbinds the label, which setText needs.
		handleBtnStopAction(e);
		labelDisplayMoney.setText(String.valueOf(basemoney) + " 원");
	}
	
	/**
	 * The FXML must contain nodes with ids imgMessage and lblMessage; lookup returns null
	 * otherwise and the calls on that result throw.
	 */
	public void handleSimYaPopup() throws Exception {
		Popup popup = new Popup();
		HBox hbox = FXMLLoader.load(getClass().getResource("simYaMode_Popup.fxml"));
		ImageView imageView = (ImageView)hbox.lookup("#imgMessage");
		imageView.setImage(new Image(getClass().getResource("image/dialog-information.png").toString()));
		imageView.setOnMouseClicked( event -> popup.hide() );
		hbox.setOnMouseClicked( event -> popup.hide() );
		Label lblMessage = (Label)hbox.lookup("#lblMessage");
		lblMessage.setText("자정 12시~새벽4시에만 심야모드 설정이 가능합니다.");
		popup.getContent().add(hbox);
		
		popup.show(primaryStage);
	}
	
	
}

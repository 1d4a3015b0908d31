/*
 * Drives a taxi fare counter window. Buttons adjust the base and per-second charges, start a
 * background task that recomputes the fare every second, stop it, or reset the display. The task
 * publishes the fare through its message property, which is bound to the fare label while running
 * and unbound on stop so the label can be set directly. A midnight mode checkbox raises the
 * per-second charge by 100 in the early hours and lowers it when cleared, showing a dialog or an
 * explanatory popup. A web view loads a remote page at startup.
 */
package velvotor;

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

public class EnglishRootController implements Initializable{
	@FXML private Label labelDisplayMoney;	//계산된 요금 값 라벨
	@FXML private Label labelbasemoney;		//기본 요금 라벨
	@FXML private Label labelmoremoney;		//추가 요금 라벨
	@FXML private Button buttonStartStop;	//시작 버튼 (task 사용)
	@FXML private Button buttonClose;		//종료 버튼
	@FXML private Button buttonStop;		//중지 버튼
	@FXML private Button buttonReset;		//리셋 버튼
	@FXML private Button buttonbasemoneym;
	@FXML private Button buttonbasemoneyp;
	@FXML private Button buttonmoremoneym;
	@FXML private Button buttonmoremoneyp;
	@FXML private Button buttonBulDakXYZ;
	@FXML private TextField basemoneytext;   //기본요금 텍스트박스
	@FXML private TextField moremoneytext;   //추가요금 텍스트박스
	@FXML private CheckBox checkSimYaMode;	 //심야 모드 체크박스
	@FXML private WebView webView;			//WebView
	
	private WebEngine browser;
	private Task<Void> task;	//task
	private Thread thread;		//thread
	
	int basemoney = 1000;		//초기 기본요금
	int moremoney = 100;		//초기 추가요금
	/**
	 * Becomes 1 when midnight mode raises the extra charge; clearing the checkbox subtracts 100
	 * only while this is positive.
	 */
	int sm = 0;					//심야 모드 확인
	
	//파일 링크
	String link = "http://notice.example/data.txt";
	Calendar cal = Calendar.getInstance();
	/**
	 * Hour captured when the controller is created; handleCheckSimYa reads the clock again before
	 * its check.
	 */
	int time = cal.get(Calendar.HOUR_OF_DAY);		//현재 시각
	
	private Stage primaryStage;
	/**
	 * Call this before the checkbox is used, since the dialog and popup take this stage as their
	 * owner.
	 */
	public void setPrimaryStage(Stage primaryStage) {
		this.primaryStage = primaryStage;
	}
	
	//프로그램 시작 시 설정
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		buttonClose.setOnAction(event -> handleBtnCloseAction(event));
		buttonStartStop.setOnAction(event -> handleBtnStartAction(event));
		buttonStop.setOnAction(event -> handleBtnStopAction(event));
		buttonbasemoneym.setOnAction(event -> handleBtnBaseMoneym(event));
		buttonbasemoneyp.setOnAction(event -> handleBtnBaseMoneyp(event));
		buttonmoremoneym.setOnAction(event -> handleBtnMoreMoneym(event));
		buttonmoremoneyp.setOnAction(event -> handleBtnMoreMoneyp(event));
		buttonReset.setOnAction(event -> handleBtnResetAction(event));
				
		browser = webView.getEngine();
		
		browser.load(link);
	}
	
	//종료 버튼 액션 설정
	public void handleBtnCloseAction(ActionEvent e) {
		Platform.exit();
	}
	
	//시작 버튼 액션 설정
	public void handleBtnStartAction(ActionEvent e) {

		// Cancels and unbinds any previous task first, so only one task's message drives the fare
		// label.
		handleBtnStopAction(e);	//이전 task 중지
		task = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				// Runs until cancelled; each pass shows basemoney + i * moremoney using the
				// fields' current values, e.g. at i = 3 with defaults, 1000 + 3*100 = "1300 Won".
				for(int i=0; i>=0 && !isCancelled(); i++) {
					updateProgress(i, 999999999);
					updateMessage(String.valueOf(i * moremoney + basemoney) + " Won");
					try {
						// Cancelling interrupts this sleep, and the catch returns only when the
						// interrupt came from cancellation.
						Thread.sleep(1000);
					}catch(InterruptedException e) {
						if(isCancelled()) 
							return null;
					}
				}
				return null;
			}
		};
		
		labelDisplayMoney.textProperty().bind(task.messageProperty());
		
		thread = new Thread(task);
		
		// Daemon, so the counting thread does not keep the JVM running after the window exits.
		thread.setDaemon(true);
		
		thread.start();
	}
	
	//중지 버튼 액션 설정
	public void handleBtnStopAction(ActionEvent e) {
		if(task != null) task.cancel();
		// Unbinding must come before any setText on the label, as in reset, because setting a
		// bound property throws.
		labelDisplayMoney.textProperty().unbind();
	}
	
	//기본 요금 - 버튼 액션 설정
	public void handleBtnBaseMoneym(ActionEvent e) {		
		if(basemoney > 100) basemoney -= 1000;
		labelbasemoney.setText(String.valueOf(basemoney));
	}
	
	//기본 요금 + 버튼 액션 설정
	public void handleBtnBaseMoneyp(ActionEvent e) {
		basemoney += 1000;
		labelbasemoney.setText(String.valueOf(basemoney));
	}
	
	//추가 요금 - 버튼 액션 설정
	public void handleBtnMoreMoneym(ActionEvent e) {
		if(moremoney > 10) moremoney -= 100;
		labelmoremoney.setText(String.valueOf(moremoney));
	}
	
	//추가요금 + 버튼 액션 설정
	public void handleBtnMoreMoneyp(ActionEvent e) {
		moremoney += 100;
		labelmoremoney.setText(String.valueOf(moremoney));
	}
	
	//심야 모드 체크박스 액션 설정
	public void handleCheckSimYa(ActionEvent e) throws Exception {
		
		if(checkSimYaMode.isSelected() == true) {
			//다이얼로그 생성
			Stage dialog = new Stage(StageStyle.UTILITY);
			dialog.initModality(Modality.WINDOW_MODAL);
			dialog.initOwner(primaryStage);
			dialog.setTitle("Info of midinght mode");
			AnchorPane anchorPane = FXMLLoader.load(getClass().getResource("simYaMode_dialog.fxml"));
			Button btnOK = (Button) anchorPane.lookup("#btnOK");
			btnOK.setOnAction(event -> dialog.close());
			Scene scene = new Scene(anchorPane);
			dialog.setScene(scene);
			dialog.setResizable(false);
			dialog.show();
			
			//조건
			time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Hours 0 through 3 qualify; e.g. at hour 2 with the default charge, moremoney goes
			// from 100 to 200 and sm becomes 1.
			if(time <= 3) {
				moremoney += 100;
				sm = 1;
				System.out.println("Actived midinght mode: Extra Charges have been changed to "+moremoney);
			} else {
				// Outside those hours the box is unchecked again; setSelected fires no action
				// event, so this handler does not rerun and no charge is removed.
				handleSimYaPopup();
				checkSimYaMode.setSelected(false);
			}
		} else if(sm > 0) {
			// Clamped at zero so the extra charge never goes negative.
			moremoney = Math.max(moremoney - 100, 0);
			System.out.println("Deactived midnight mode: Extra Charges have been changed to "+moremoney);
		} else {
			System.out.println("Midinght mode have been deactived already.");
		}
	}
	
	//리셋 버튼 액션 설정
	public void handleBtnResetAction(ActionEvent e) {
		handleBtnStopAction(e);
		// Shows the base charge alone, the same fare the task shows at its first tick.
		labelDisplayMoney.setText(String.valueOf(basemoney) + " Won");
	}
	
	//(심야 모드가 클릭되었으나 조건 12 시 ~ 4 시 에 부합되지 않음을 보여줌)
	public void handleSimYaPopup() throws Exception {
		Popup popup = new Popup();
		HBox hbox = FXMLLoader.load(getClass().getResource("simYaMode_Popup.fxml"));

		ImageView imageView = (ImageView)hbox.lookup("#imgMessage");
		imageView.setImage(new Image(getClass().getResource("image/dialog-information.png").toString()));
		// Clicking the icon or anywhere on the box hides the popup.
		imageView.setOnMouseClicked(event->{popup.hide();});
		hbox.setOnMouseClicked(event->{popup.hide();});
		
		Label lblMessage = (Label)hbox.lookup("#lblMessage");
		lblMessage.setText("It is possible to active midinght mode at 12 AM ~ 4 AM.");
		
		popup.getContent().add(hbox);
		popup.show(primaryStage);
	}
	
}

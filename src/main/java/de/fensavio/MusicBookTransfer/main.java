/*
 * Runs a desktop JavaFX app that sends and receives files over a single TCP connection to another
 * device on the same network, with German or English interface text. Start-up loads the layout,
 * reads the encrypted settings, builds the text maps and opens the server socket; a one-second
 * start timer then waits for a usable IPv4 address before listening. Either side can connect: an
 * outgoing connect or an accepted connection both end in _startastream, and from then on the peers
 * talk through one prefix-mode AsyncStreams object. A sender writes each file name as a text
 * message followed by the file content as a stream, and the receiver sees these as NewData and
 * NewStream events. Two timers drive the transfer: TimerSenden starts one file at a time, and
 * Timer1 refreshes the progress bar each second. All state lives in static fields shared by these
 * event handlers, which the BA runtime calls on the UI thread.
 */
package de.fensavio.MusicBookTransfer;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.jmsgboxes.Msgboxes;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4a.randomaccessfile.CountingStreams;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.DirectoryChooserWrapper;
import anywheresoftware.b4j.objects.FileChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.ListViewWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.ProgressIndicatorWrapper;
import anywheresoftware.b4j.objects.TextInputControlWrapper;

import javafx.application.Application;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application {

	public static main mostCurrent = new main();

	/**
	 * Runtime context used for event raising, timers and sockets; the two strings tie it to this
	 * package and this class so events such as "appstart" and "astream_newdata" resolve to the
	 * matching static methods below.
	 */
	public static BA ba = new FxBA(
			"de.fensavio.MusicBookTransfer",
			"de.fensavio.MusicBookTransfer.main",
			null);

	static {
		// Registers this class's handler methods with the runtime before any event can be raised.
		// When the runtime is a ShellBA, the SHELL and CREATE events are raised here instead of
		// waiting for JavaFX.
		ba.loadHtSubs(main.class);

		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true,
					"de.fensavio.MusicBookTransfer.main", ba);
		}

	}

	public static java.lang.Class<?> getObject() {
		return main.class;
	}

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * JavaFX entry point: sets the screen density, fills the process globals once, wraps the stage
	 * in a 700 x 600 Form and hands it with the raw command-line arguments to the "appstart" event
	 * (_appstart). Any throwable during start-up is printed and ends the process with exit code 1.
	 */
	@Override
	public void start(Stage stage) {
		try {
			FxBA.application = this;
			Common.setDensity(Screen.getPrimary().getDpi());
			BA.Log("Program started.");
			initializeProcessGlobals();
			Form f = new Form();
			f.initWithStage(ba, stage, 700, 600);
			ba.raiseEvent(null, "appstart", f, getParameters().getRaw()
					.toArray(new String[0]));
		} catch (Throwable t) {
			BA.printException(t, true);
			System.exit(1);
		}
	}

	/**
	 * Process-wide state shared by all handlers. The widget fields are only empty wrappers until
	 * LoadLayout("Main") binds them to the layout's nodes by name.
	 */
	public static Common __c = null;
	public static Form _mainform = null;
	public static JFX _fx = null;
	public static SocketWrapper.ServerSocketWrapper _server = null;
	public static SocketWrapper _socket1 = null;
	public static AsyncStreams _astream = null;
	public static CountingStreams.CountingInput _countingstream = null;
	/**
	 * Name of the file being sent or received; on the sending side it may carry the trailing ">"
	 * marker, so _dateiname holds the same name without it for display.
	 */
	public static String _currentfile = "";
	public static String _dateiname = "";
	public static AsyncStreams _tempasync = null;
	public static Timer _timerbesetzt = null;
	public static Timer _timer1 = null;
	public static Timer _timerstart = null;
	public static Timer _timersenden = null;
	public static boolean _wificonnected = false;
	public static boolean _sendingfile = false;
	public static boolean _receivingfile = false;
	public static Msgboxes _msgbox = null;
	public static keyvaluestorenew _kvs = null;
	public static String _transferdir = "";
	public static String _language = "";
	public static String _lasttargetip = "";
	public static String _keypw = "";
	/**
	 * TCP port used both for the local server and for outgoing connections, so both peers must run
	 * with the same value (21341, set in _process_globals).
	 */
	public static int _port = 0;
	/**
	 * Seconds TimerSenden waits with no new file started before it ends the batch; each tick of
	 * the one-second timer adds one to _dltimer.
	 */
	public static int _timeout1 = 0;
	public static ButtonWrapper _btnbildverzeichnis = null;
	public static ButtonWrapper _btnverbinden = null;
	public static TextInputControlWrapper.TextFieldWrapper _edtzielip = null;
	public static LabelWrapper _lblstatus = null;
	public static ButtonWrapper _btnsenden = null;
	public static ButtonWrapper _btnloeschen = null;
	public static LabelWrapper _lblaktzieldir = null;
	public static LabelWrapper _lblempfangenedateien = null;
	public static LabelWrapper _lblfileinfo = null;
	public static LabelWrapper _lblfilestatus = null;
	public static LabelWrapper _lblfiletext = null;
	public static LabelWrapper _lblip = null;
	public static LabelWrapper _lblsendentext1 = null;
	public static LabelWrapper _lblstatustext = null;
	public static LabelWrapper _lbltext1 = null;
	public static LabelWrapper _lblwlanip = null;
	public static LabelWrapper _lblzieldir = null;
	public static LabelWrapper _lblzielip = null;
	public static ListViewWrapper _lvempfangenedateien = null;
	public static ProgressIndicatorWrapper.ProgressBarWrapper _progressbar1 = null;
	public static Map _mapde = null;
	public static Map _mapen = null;
	/**
	 * Points to either _mapde or _mapen, chosen in _updateui; every visible text is read through
	 * it by numeric id.
	 */
	public static Map _mapakt = null;
	public static ButtonWrapper.RadioButtonWrapper _rbdeutsch = null;
	public static ButtonWrapper.RadioButtonWrapper _rbenglish = null;
	/**
	 * Cancel request from the send button; only checked by TimerSenden between files, so the file
	 * being written still finishes.
	 */
	public static boolean _babbrechen = false;
	public static int _dltimer = 0;
	public static int _currfilenr = 0;
	public static String _progresstext = "";
	public static String _lblfile = "";
	public static float _progressvalue = 0f;
	public static long _totalsizeforsending = 0L;
	public static String _sendepfad = "";
	public static List _selectedlist = null;
	public static String _pathseparator = "";
	/**
	 * True while the received name carried the trailing ">", meaning another file follows;
	 * NewStream then keeps the buttons locked.
	 */
	public static boolean _bfolgedatei = false;
	public static List _msglist = null;
	/**
	 * _senden covers a whole send batch and _empfangen a multi-file receive; together with the
	 * per-file flags they keep the window from closing.
	 */
	public static boolean _senden = false;
	public static boolean _empfangen = false;
	public static String _workingfolder = "";

	public static String _appstart(anywheresoftware.b4j.objects.Form _form,
			String[] _args) throws Exception {
		// Order matters here: the key-value store must be initialized before settings are read,
		// and _setmaps must run before _updateui because _updateui selects _mapakt from those maps
		// and every later text comes from _mapakt.
		_mainform = _form;
		// Mainform layouten
		_mainform.getRootPane().LoadLayout(ba, "Main");
		_mainform.setResizable(false);
		_mainform.setIcon(_fx.LoadImage(File.getDirAssets(), "musicicon48.png")
				.getObject());
		// Betriebssystem feststellen
		String os = Common.GetSystemProperty("os.name", "").toLowerCase();
		// On Windows the settings live in a MusicBookTransfer folder under %AppData%, created if
		// needed; on other systems the application folder is used.
		if (os.contains("win")) {
			_workingfolder = File.Combine(Common.GetEnvironmentVariable(
					"AppData", ""), "MusicBookTransfer");
			File.MakeDir(_workingfolder, "");
		} else
			_workingfolder = File.getDirApp();
		Common.Log(os);
		Common.Log(_workingfolder);
		// Key-Value-Store initialisieren
		_kvs._initialize(ba, _workingfolder, "MB837415");
		// Settings holen und Maps setzen
		_getsettings();
		_setmaps();
		// GUI updaten
		_updateui();
		// The selected language's radio button is disabled so it cannot be clicked off; only the
		// other one can be chosen.
		if (_language.equals("de")) {
			_rbdeutsch.setSelected(true);
			_rbdeutsch.setEnabled(false);
			_rbenglish.setSelected(false);
		} else {
			_rbdeutsch.setSelected(false);
			_rbenglish.setSelected(true);
			_rbenglish.setEnabled(false);
		}
		// Lade Transferverzeichnis in die Anzeige
		_setzieldir();
		// Lade letzte Zieladresse in die Anzeige
		_edtzielip.setText(_lasttargetip);
		// Status initialisieren
		_lblstatus.setText(BA.ObjectToString(_mapakt.Get(6)));
		// IP-Adresse und Port initialisieren...
		try {
			// If the port cannot be bound, a message shows the port number and the form closes, so
			// nothing below runs and no timer starts.
			_server.Initialize(ba, _port, "Server");
		} catch (Exception e1) {
			ba.setLastException(e1);
			_msgbox.Show(
					BA.ObjectToString(_mapakt.Get(800))
							+ BA.NumberToString(_port)
							+ BA.ObjectToString(_mapakt.Get(801)),
					BA.ObjectToString(_mapakt.Get(13)));
			_mainform.Close();
			return "";
		}
		// Timer für Fortschrittsbalken
		_timer1.Initialize(ba, "Timer1", 1000);
		// Liste für Nachrichtstoasts
		_msglist.Initialize();
		// Timer für Initialisierung der Netzwerkadresse
		_timerstart.Initialize(ba, "TimerStart", 1000);
		_timerstart.setEnabled(true);
		// The separator must be known before any handler splits a path, which is why it is read
		// here at start-up.
		_getpathseparator();
		// Mainform anzeigen
		_mainform.Show();
		return "";
	}

	/**
	 * Closing the stream and then running the terminated handler resets all flags and buttons to
	 * the disconnected state; the disconnect button and the busy reply both use this path.
	 */
	public static String _astream_error() throws Exception {
		_astream.Close();
		_astream_terminated();
		return "";
	}

	/**
	 * In prefix mode each Write from the peer arrives as one whole buffer, so a buffer is either a
	 * control marker or exactly one file name. "<<<EndeSenden" ends the peer's batch and unlocks
	 * the buttons; "<<<Besetzt" means the peer already has a connection, so this side disconnects
	 * and warns.
	 */
	public static String _astream_newdata(byte[] _buffer) throws Exception {
		_currentfile = Common.BytesToString(_buffer, 0, _buffer.length, "UTF8");
		// Ende der Dateiübertragung............................................
		if (_currentfile.equals("<<<EndeSenden")) {
			_btnverbinden.setEnabled(true);
			_btnverbinden.setTextColor(_fx.Colors.Red);
			_btnsenden.setEnabled(true);
			_btnsenden.setTextColor(_fx.Colors.Blue);
			_empfangen = false;
			return "";
			// Nutzer besetzt....................................................
		} else if (_currentfile.equals("<<<Besetzt")) {
			_astream_error();
			_fx.Msgbox2(
					_mainform,
					BA.ObjectToString(_mapakt.Get(820)),
					BA.ObjectToString(_mapakt.Get(11)),
					BA.ObjectToString(_mapakt.Get(1)),
					"",
					"",
					_fx.MSGBOX_ERROR);
			return "";
		}
		// Dateiname kommt an.........
		_receivingfile = true;
		// A trailing ">" marks that more files follow. Example: "song.mid>" sets _bfolgedatei and
		// _empfangen and shows "song.mid", while "song.mid" clears both.
		if (_currentfile.charAt(_currentfile.length() - 1) == BA
				.ObjectToChar(">")) {
			_bfolgedatei = true;
			_currentfile = _currentfile.substring(0, _currentfile.length() - 1);
			_empfangen = true;
		} else {
			_bfolgedatei = false;
			_empfangen = false;
		}
		_leerfileanzeige();
		_lblfileinfo.setText(BA.ObjectToString(_mapakt.Get(821))
				+ _currentfile);
		_btnverbinden.setEnabled(false);
		_btnverbinden.setTextColor(_fx.Colors.Gray);
		_btnsenden.setEnabled(false);
		_btnsenden.setTextColor(_fx.Colors.Gray);
		// Progress is shown while the stream content arrives; NewStream stops the timer again.
		_timer1.setEnabled(true);
		return "";
	}

	/**
	 * Called when a whole stream has been saved under a generated name in _newfolder, which is the
	 * StreamFolder set from _transferdir. A final _timer1_tick runs while _receivingfile is still
	 * true so the bar shows the complete size before the flag is cleared.
	 */
	public static String _astream_newstream(String _newfolder, String _newfile)
			throws Exception {
		_timer1_tick();
		_timer1.setEnabled(false);
		_lblfile = _currentfile + BA.ObjectToString(_mapakt.Get(822));
		_lblfileinfo.setText(_lblfile);
		// Buttons stay locked between files of a batch and are unlocked only after the last file,
		// the one without ">".
		if (Common.Not(_bfolgedatei)) {
			_btnverbinden.setEnabled(true);
			_btnverbinden.setTextColor(_fx.Colors.Red);
			_btnsenden.setEnabled(true);
			_btnsenden.setTextColor(_fx.Colors.Blue);
		}
		_lvempfangenedateien.getItems().Add(
				BA.ObjectToString(_mapakt.Get(823)) + _currentfile);
		_receivingfile = false;
		_updateprogress();
		// Only the part after the last "/" or "\" of the sent name is used; if that leaves "", "."
		// or "..", the received data stays under its generated name.
		String _zieldatei = _receivedfilename(_currentfile);
		if (Common.Not(_zieldatei.equals("") || _zieldatei.equals(".") || _zieldatei.equals(".."))) {
			File.Copy(_newfolder, _newfile, _newfolder, _zieldatei);
			File.Delete(_newfolder, _newfile);
		}
		return "";
	}

	private static String _receivedfilename(String _name) {
		// Takes whichever separator comes last. Example: "a/b\\c.jpg" gives positions 1 and 3, so
		// the result is "c.jpg"; with no separator the position is -1 and the whole name is kept.
		int _pos = Math.max(_name.lastIndexOf('/'), _name.lastIndexOf('\\'));
		return _name.substring(_pos + 1);
	}

	/**
	 * Called by the stream when the connection ends and by _astream_error; it stops both timers
	 * and clears every transfer flag, which also lets the window close again.
	 */
	public static String _astream_terminated() throws Exception {
		_timer1.setEnabled(false);
		_timersenden.setEnabled(false);
		_lblstatus.setTextColor(_fx.Colors.Red);
		_lblstatus.setText(BA.ObjectToString(_mapakt.Get(6)));
		_wificonnected = false;
		_receivingfile = false;
		_sendingfile = false;
		_senden = false;
		_empfangen = false;
		_btnverbinden.setEnabled(true);
		_btnverbinden.setTextColor(_fx.Colors.Blue);
		_btnverbinden.setText(BA.ObjectToString(_mapakt.Get(804)));
		_btnsenden.setEnabled(false);
		_btnsenden.setText(BA.ObjectToString(_mapakt.Get(805)));
		_btnsenden.setTextColor(_fx.Colors.Gray);
		_enableradiobuttons(true);
		return "";
	}

	/**
	 * The stored transfer folder is split at its last separator into parent and last segment.
	 * Example: ".../Music" gives parent "..." and segment "Music", and the chooser opens there
	 * only if that folder still exists. A chosen folder is shown, pushed to the stream folder and
	 * saved at once.
	 */
	public static String _btnbildverzeichnis_mouseclicked(
			NodeWrapper.MouseEventWrapper _event)
			throws Exception {
		DirectoryChooserWrapper _dirChooser1 = new DirectoryChooserWrapper();
		_dirChooser1.Initialize();
		_dirChooser1.setTitle(BA.ObjectToString(_mapakt.Get(101)));
		String _verz = _transferdir.substring(_transferdir
				.lastIndexOf(_pathseparator) + 1);
		if (Common.Not(_verz.equals(""))) {
			String _letzte_init_verzeichnis = _transferdir.substring(0,
					_transferdir.lastIndexOf(_pathseparator));
			if (File.IsDirectory(_letzte_init_verzeichnis, _verz))
				_dirChooser1.setInitialDirectory(_transferdir);
		}
		String _selectedfolder = _dirChooser1.Show(_mainform);
		if (Common.Not(_selectedfolder.equals(""))) {
			_transferdir = _selectedfolder;
			_setzieldir();
			_putsettings();
		}
		return "";
	}

	public static String _btnloeschen_mouseclicked(
			NodeWrapper.MouseEventWrapper _event)
			throws Exception {
		_lvempfangenedateien.getItems().Clear();
		return "";
	}

	public static String _btnsenden_mouseclicked(
			NodeWrapper.MouseEventWrapper _event)
			throws Exception {
		// Red text on the send button means a multi-file batch is running and the button currently
		// acts as cancel; the request is only recorded here and acted on by TimerSenden.
		if (_btnsenden.getTextColor().equals(_fx.Colors.Red)) {
			_btnsenden.setEnabled(false);
			_btnsenden.setTextColor(_fx.Colors.Gray);
			_babbrechen = true;
			return "";
		}
		// A new batch starts only when no file is being written and the user picked at least one
		// file.
		if (Common.Not(_sendingfile)) {
			if (_filesearch()) {
				_dateiensenden();
			}
		}
		return "";
	}

	public static String _btnstart1_mouseclicked(
			NodeWrapper.MouseEventWrapper _event)
			throws Exception {
		int _antwort = _msgbox.Show2(
				"Start der Dateiübertragung",
				"Dateiübertragung",
				"Starten",
				"Abbrechen",
				"");
		_msgbox.Show(BA.NumberToString(_antwort), "Ergebnis");
		return "";
	}

	public static String _btnverbinden_mouseclicked(
			NodeWrapper.MouseEventWrapper _event)
			throws Exception {
		// When connected the same button disconnects; otherwise the typed address is checked for
		// being empty, malformed or equal to this machine's shown address before connecting.
		if (_wificonnected) { // Verbindung trennen
			_astream_error();
			_btnsenden.setEnabled(false);
			_btnsenden.setTextColor(_fx.Colors.Gray);
			_leerfileanzeige();
			return "";
		} else {
			// Adresse leer...
			if (_edtzielip.getText().equals("")) {
				_msgbox.Show(
						BA.ObjectToString(_mapakt.Get(810)),
						BA.ObjectToString(_mapakt.Get(13)));
				return "";
			}
			// Adresse ungültig...
			if (Common.Not(_parseip(_edtzielip.getText()))) {
				_msgbox.Show(
						BA.ObjectToString(_mapakt.Get(811))
								+ _edtzielip.getText()
								+ BA.ObjectToString(_mapakt.Get(812)),
						BA.ObjectToString(_mapakt.Get(13)));
				return "";
				// Adresse dieses Geräts...
			} else if (_edtzielip.getText().equals(_lblip.getText())) {
				_msgbox.Show(
						BA.ObjectToString(_mapakt.Get(813)),
						BA.ObjectToString(_mapakt.Get(13)));
				return "";
			}
			// Verbinden...
			_btnverbinden.setEnabled(false);
			_btnverbinden.setTextColor(_fx.Colors.Gray);
			_enableradiobuttons(false);
			_leerfileanzeige();
			// Connection is asynchronous with a 30000 ms timeout; the result arrives in
			// _socket1_connected, which also re-enables this button.
			_socket1.Initialize("Socket1");
			_socket1.Connect(ba, _edtzielip.getText(), _port, 30000);
			_lblstatus.setTextColor(_fx.Colors.Red);
			_lblstatus.setText(BA.ObjectToString(_mapakt.Get(814))
					+ _edtzielip.getText());
		}
		return "";
	}

	/**
	 * Prepares a batch and hands the work to TimerSenden, which sends the files one by one. With
	 * more than one file the send button turns red and shows the cancel text (id 5); with one file
	 * it is simply disabled.
	 */
	public static String _dateiensenden() throws Exception {
		_dltimer = 0;
		_currfilenr = 0;
		_babbrechen = false;
		if (_selectedlist.getSize() > 1) {
			_btnsenden.setTextColor(_fx.Colors.Red);
			_btnsenden.setText(BA.ObjectToString(_mapakt.Get(5)));
		} else {
			_btnsenden.setTextColor(_fx.Colors.Gray);
			_btnsenden.setEnabled(false);
		}
		_btnverbinden.setEnabled(false);
		_btnverbinden.setTextColor(_fx.Colors.Gray);
		_timersenden.Initialize(ba, "TimerSenden", 1000);
		_timersenden.setEnabled(true);
		_senden = true;
		return "";
	}

	/**
	 * When enabled, only the language that is not selected can be clicked; when disabled, both are
	 * greyed out during connection and transfer.
	 */
	public static String _enableradiobuttons(boolean _enable) throws Exception {
		if (_enable) {
			_rbdeutsch.setTextColor(_fx.Colors.White);
			_rbenglish.setTextColor(_fx.Colors.White);
			if (_rbdeutsch.getSelected()) {
				_rbdeutsch.setEnabled(false);
				_rbenglish.setEnabled(true);
			} else {
				_rbdeutsch.setEnabled(true);
				_rbenglish.setEnabled(false);
			}
		} else {
			_rbdeutsch.setTextColor(_fx.Colors.Gray);
			_rbenglish.setTextColor(_fx.Colors.Gray);
			_rbdeutsch.setEnabled(false);
			_rbenglish.setEnabled(false);
		}
		return "";
	}

	/**
	 * Restores the connected idle state: disconnect button active, send button active with its
	 * normal text.
	 */
	public static String _enabletrennensenden() throws Exception {
		_btnverbinden.setEnabled(true);
		_btnverbinden.setTextColor(_fx.Colors.Red);
		_btnsenden.setEnabled(true);
		_btnsenden.setText(BA.ObjectToString(_mapakt.Get(805)));
		_btnsenden.setTextColor(_fx.Colors.Blue);
		return "";
	}

	/**
	 * Returns false when the dialog is closed without a choice, because the returned list is then
	 * not initialized. The extension filter lists each type in lower and upper case.
	 */
	public static boolean _filesearch() throws Exception {
		FileChooserWrapper _filechooser1 = new FileChooserWrapper();
		_filechooser1.Initialize();
		_filechooser1.setTitle(BA.ObjectToString(_mapakt.Get(115)));
		// Zunächst im Transferverzeichnis suchen...
		String _verz = _transferdir.substring(_transferdir
				.lastIndexOf(_pathseparator) + 1);
		if (Common.Not(_verz.equals(""))) {
			String _letzte_init_verzeichnis = _transferdir.substring(0,
					_transferdir.lastIndexOf(_pathseparator));
			if (File.IsDirectory(_letzte_init_verzeichnis, _verz))
				_filechooser1.setInitialDirectory(_transferdir);
		}
		_filechooser1.SetExtensionFilter(BA.ObjectToString(_mapakt.Get(839)),
		Common.ArrayToList(new String[]{"*.jpg","*.png","*.txt","*.rtf","*.mid","*.bak","*.JPG","*.PNG","*.TXT","*.RTF","*.MID","*.BAK"}));
		_selectedlist = _filechooser1.ShowOpenMultiple(_mainform);
		if (Common.Not(_selectedlist.IsInitialized()))
			return false;
		_leerfileanzeige();
		_sendepfad = _filechooser1.getInitialDirectory();
		// Gesendet wird aus dem Ordner der ausgewählten Dateien
		if (_selectedlist.getSize() > 0) {
			String _erstedatei = BA.ObjectToString(_selectedlist.Get(0));
			if (_erstedatei.lastIndexOf(_pathseparator) > -1)
				_sendepfad = _erstedatei.substring(0, _erstedatei.lastIndexOf(_pathseparator));
		}
		return true;
	}

	public static String _getpathseparator() throws Exception {
		JavaObject _sys = new JavaObject();
		_sys.InitializeStatic("java.lang.System");
		_pathseparator = BA.ObjectToString(_sys.RunMethod("getProperty",
				new Object[] { (Object) ("file.separator") }));
		return "";
	}

	/**
	 * Reads the three encrypted settings: K1 transfer folder (default: working folder), K2
	 * language (default "de"), K3 last target address (default empty).
	 */
	public static String _getsettings() throws Exception {
		_transferdir = BA.ObjectToString(_kvs._getencrypted("K1", _keypw,
				_workingfolder));
		_language = BA.ObjectToString(_kvs._getencrypted("K2", _keypw, "de"));
		_lasttargetip = BA.ObjectToString(_kvs._getencrypted("K3", _keypw, ""));
		return "";
	}

	public static boolean _iswindows() throws Exception {
		String _osname = "";
		JavaObject _sys = new JavaObject();
		_sys.InitializeStatic("java.lang.System");
		_osname = BA.ObjectToString(_sys.RunMethod("getProperty",
				new Object[] { (Object) ("os.name") })).toLowerCase();
		return (_osname.indexOf("win") > -1);
	}

	public static String _leerfileanzeige() throws Exception {
		_lblfilestatus.setText("");
		_lblfileinfo.setText("");
		_progressbar1.setProgress(0);
		return "";
	}

	public static String _mainform_closed() throws Exception {
		_lasttargetip = _edtzielip.getText();
		_putsettings();
		return "";
	}

	/**
	 * Consuming the close request keeps the window open while any file or batch is being sent or
	 * received.
	 */
	public static String _mainform_closerequest(
			NodeWrapper.ConcreteEventWrapper _event)
			throws Exception {
		// Mainform kann nicht geschlossen werden, wenn noch Dateien gesendet oder empfangen werden...
		if (_sendingfile || _receivingfile || _senden || _empfangen)
			_event.Consume();
		return "";
	}

	public static boolean _parseip(String _ip_adress) throws Exception {
		int _ip_adresslaenge = _ip_adress.length();
		if (_ip_adresslaenge > 15)
			return false;
		int _punkte = 0;
		int _z1 = 0;
		for (int _i = 0; _i < _ip_adresslaenge; _i++) {
			_z1 = BA.ObjectToChar(_ip_adress.substring(_i, _i + 1));
			if (_z1 == BA.ObjectToChar(".")) {
				_punkte += 1;
			}
		}
		if (_punkte == 3) {
			_z1 = BA.ObjectToChar(_ip_adress.substring(_ip_adresslaenge - 1, _ip_adresslaenge));
			if (_z1 == BA.ObjectToChar("."))
				return false;
			if (_ip_adress.equals("127.0.0.1"))
				return false;
			if (Common.Not(_ip_adress.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")))
				return false;
			return true;
		} else {
			return false;
		}
	}

	private static boolean processGlobalsRun;

	/**
	 * Guard so the globals are created only once per process even if start-up is entered again.
	 */
	public static void initializeProcessGlobals() {
		if (processGlobalsRun == false) {
			processGlobalsRun = true;
			try {
				_process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Creates empty wrapper objects and default values; widgets, timers and the stream are
	 * initialized later, in _appstart and the connection handlers.
	 */
	public static String _process_globals() throws Exception {
		_mainform = new Form();
		_fx = new anywheresoftware.b4j.objects.JFX();
		_server = new SocketWrapper.ServerSocketWrapper();
		_socket1 = new SocketWrapper();
		_astream = new AsyncStreams();
		_countingstream = new CountingStreams.CountingInput();
		_currentfile = "";
		_dateiname = "";
		_tempasync = new AsyncStreams();
		_timerbesetzt = new Timer();
		_timer1 = new Timer();
		_timerstart = new Timer();
		_timersenden = new Timer();
		_wificonnected = anywheresoftware.b4a.keywords.Common.False;
		_sendingfile = anywheresoftware.b4a.keywords.Common.False;
		_receivingfile = anywheresoftware.b4a.keywords.Common.False;
		_msgbox = new Msgboxes();
		_kvs = new de.fensavio.MusicBookTransfer.keyvaluestorenew();
		_transferdir = "";
		_language = "";
		_lasttargetip = "";
		_keypw = "KEYSTORE_PASSWORD_PLACEHOLDER";
		_port = 21341;
		_timeout1 = 30;
		_btnbildverzeichnis = new ButtonWrapper();
		_btnverbinden = new ButtonWrapper();
		_edtzielip = new TextInputControlWrapper.TextFieldWrapper();
		_lblstatus = new LabelWrapper();
		_btnsenden = new ButtonWrapper();
		_btnloeschen = new ButtonWrapper();
		_lblaktzieldir = new LabelWrapper();
		_lblempfangenedateien = new LabelWrapper();
		_lblfileinfo = new LabelWrapper();
		_lblfilestatus = new LabelWrapper();
		_lblfiletext = new LabelWrapper();
		_lblip = new LabelWrapper();
		_lblsendentext1 = new LabelWrapper();
		_lblstatustext = new LabelWrapper();
		_lbltext1 = new LabelWrapper();
		_lblwlanip = new LabelWrapper();
		_lblzieldir = new LabelWrapper();
		_lblzielip = new LabelWrapper();
		_lvempfangenedateien = new ListViewWrapper();
		_progressbar1 = new ProgressIndicatorWrapper.ProgressBarWrapper();
		_mapde = new anywheresoftware.b4a.objects.collections.Map();
		_mapen = new anywheresoftware.b4a.objects.collections.Map();
		_mapakt = new anywheresoftware.b4a.objects.collections.Map();
		_rbdeutsch = new ButtonWrapper.RadioButtonWrapper();
		_rbenglish = new ButtonWrapper.RadioButtonWrapper();
		_babbrechen = anywheresoftware.b4a.keywords.Common.False;
		_dltimer = 0;
		_currfilenr = 0;
		_progresstext = "";
		_lblfile = "";
		_progressvalue = 0;
		_totalsizeforsending = 0;
		_sendepfad = "";
		_selectedlist = new anywheresoftware.b4a.objects.collections.List();
		_pathseparator = "";
		_bfolgedatei = anywheresoftware.b4a.keywords.Common.False;
		_msglist = new anywheresoftware.b4a.objects.collections.List();
		_senden = anywheresoftware.b4a.keywords.Common.False;
		_empfangen = anywheresoftware.b4a.keywords.Common.False;
		_workingfolder = "";
		return "";
	}

	/**
	 * Saves the three settings under the same keys and password that _getsettings reads.
	 */
	public static String _putsettings() throws Exception {
		_kvs._putencrypted("K1", _transferdir, _keypw);
		_kvs._putencrypted("K2", _language, _keypw);
		_kvs._putencrypted("K3", _lasttargetip, _keypw);
		return "";
	}

	/**
	 * Switching language rebuilds all texts and resets the status line to the not-connected text
	 * (id 6); this is only reachable while the radio buttons are enabled, that is, when not
	 * connected.
	 */
	public static String _rbdeutsch_selectedchange(boolean _newval)
			throws Exception {
		if (_newval) {
			_rbenglish.setSelected(false);
			_rbdeutsch.setEnabled(false);
			_rbenglish.setEnabled(true);
			_language = "de";
			_updateui();
			_lblstatus.setText(BA.ObjectToString(_mapakt.Get(6)));
		}
		return "";
	}

	public static String _rbenglish_selectedchange(boolean _newval)
			throws Exception {
		if (_newval) {
			_rbdeutsch.setSelected(false);
			_rbdeutsch.setEnabled(true);
			_rbenglish.setEnabled(false);
			_language = "en";
			_updateui();
			_lblstatus.setText(BA.ObjectToString(_mapakt.Get(6)));
		}
		return "";
	}

	public static String _removemsg() throws Exception {
		_msglist.RemoveAt(0);
		return "";
	}

	/**
	 * Tells the peer that this batch is over so it unlocks its buttons; sent on cancel and on
	 * timeout.
	 */
	public static String _sendenende() throws Exception {
		String s = "<<<EndeSenden";
		byte[] b = s.getBytes("UTF8");
		_astream.Write(b);
		return "";
	}

	/**
	 * Sends one file as two messages: its base name (with ">" if another file follows) and then
	 * its content. The counting wrapper counts bytes read from the file so _timer1_tick can
	 * compare them with the size taken here and tell when the write is done.
	 */
	public static String _sendfile(String _folder, String _file, boolean _folgedatei)
			throws Exception {
		_totalsizeforsending = File.Size(_folder,_file);
		File.InputStreamWrapper _in = File.OpenInput(_folder,_file);
		_leerfileanzeige();
		_countingstream.Initialize(_in.getObject());
		_currentfile = _file.substring(_file.lastIndexOf(_pathseparator)+1);
		_dateiname = _currentfile;
		// Folgedateien werden mit ">" am Dateinamen gekennzeichnet
		if (_folgedatei) { 
			_currentfile = _currentfile+">";};
		_astream.Write(_currentfile.getBytes("UTF8"));
		_astream.WriteStream(_countingstream.getObject(),_totalsizeforsending);
		_lblfileinfo.setText(BA.ObjectToString(_mapakt.Get(828))+_dateiname);
		_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
		_sendingfile = anywheresoftware.b4a.keywords.Common.True;
		return "";
	}

	/**
	 * Handles each incoming connection. If one is already active, the new peer gets "<<<Besetzt"
	 * over a separate temporary stream, a five-second warning toast is shown, and TimerBesetzt
	 * closes that stream after two seconds so the reply can be written first. Otherwise the socket
	 * becomes the main stream and the UI switches to connected.
	 */
	public static String _server_newconnection(boolean _successful,
			SocketWrapper _newsocket) throws Exception {
		byte[] _b = null;
		anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _inp = null;
		anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _outp = null;
		String _s = "";
		clstoastmessage _tmsg = null;
		if (_successful) {
			// Besetzt: nur eine Verbindung zulässig
			if (_wificonnected) {
				_b = "<<<Besetzt".getBytes("UTF8");
				// Closing first releases a temporary stream left from an earlier busy reply before
				// it is reused.
				_tempasync.Close();
				_tempasync.InitializePrefix(ba,_newsocket.getInputStream(),anywheresoftware.b4a.keywords.Common.False,_newsocket.getOutputStream(),"TempAsync");
				_tempasync.Write(_b);
				_tmsg = new clstoastmessage();
				_msglist.Add(_tmsg);
				_tmsg._initialize(ba,_mainform,5000,470);
				_tmsg._show(BA.ObjectToString(_mapakt.Get(818)),_fx.LoadImage(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"warning.png"));
				_timerbesetzt.Initialize(ba,"TimerBesetzt",2000);
				_timerbesetzt.setEnabled(anywheresoftware.b4a.keywords.Common.True);
			}
			else {
				_enableradiobuttons(anywheresoftware.b4a.keywords.Common.False);
				_wificonnected = anywheresoftware.b4a.keywords.Common.True;
				_inp = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
				_inp.setObject(_newsocket.getInputStream());
				_outp = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
				_outp.setObject(_newsocket.getOutputStream());
				_startastream(_inp,_outp);
				_lblstatus.setTextColor(_fx.Colors.RGB(0,255,0));
				_s = BA.ObjectToString(_mapakt.Get(819));
				_lblstatus.setText(_s);
				_btnverbinden.setTextColor(_fx.Colors.Red);
				_btnverbinden.setText(BA.ObjectToString(_mapakt.Get(806)));
				_btnsenden.setEnabled(anywheresoftware.b4a.keywords.Common.True);
				_btnsenden.setTextColor(_fx.Colors.Blue);
			}
		}
		else {
			// A failed accept only shows the last exception's message as a toast.
			_tmsg = new clstoastmessage();
			_msglist.Add(_tmsg);
			_tmsg._initialize(ba,_mainform,5000,470);
			_tmsg._show(anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),_fx.LoadImage(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"warning.png"));
		}
		// Listen is called again after every outcome so the next incoming connection is also
		// accepted.
		_server.Listen();
		return "";
	}

	/**
	 * Every UI text is looked up by numeric id in _mapakt, so a new text needs an entry under the
	 * same id in both maps. Ids 800 and up are messages that are often built as prefix + value +
	 * suffix, for example 811 + address + 812.
	 */
	public static String _setmaps() throws Exception {
		_mapde.Initialize();
		_mapde.Put((Object)(1),(Object)("OK"));
		_mapde.Put((Object)(2),(Object)("Ja"));
		_mapde.Put((Object)(3),(Object)("Nein"));
		_mapde.Put((Object)(4),(Object)("Speichern"));
		_mapde.Put((Object)(5),(Object)("Abbrechen"));
		_mapde.Put((Object)(6),(Object)("Nicht verbunden"));
		_mapde.Put((Object)(7),(Object)("Schließen"));
		_mapde.Put((Object)(10),(Object)("Information"));
		_mapde.Put((Object)(11),(Object)("Warnung"));
		_mapde.Put((Object)(12),(Object)("Bestätigung"));
		_mapde.Put((Object)(13),(Object)("Fehler"));
		_mapde.Put((Object)(14),(Object)("Ergebnis"));
		_mapde.Put((Object)(100),(Object)("Dateiübertragung zu MusicBook"));
		_mapde.Put((Object)(101),(Object)("Ordner für Mediendateien:"));
		_mapde.Put((Object)(102),(Object)("Auswählen"));
		_mapde.Put((Object)(103),(Object)("Sender und Empfänger müssen im selben Netzwerk sein!"));
		_mapde.Put((Object)(104),(Object)("Netzwerk-IP-Adresse:"));
		_mapde.Put((Object)(105),(Object)("Netzwerkstatus:"));
		_mapde.Put((Object)(106),(Object)("Verbinden zu IP-Adresse:"));
		_mapde.Put((Object)(107),(Object)("Dateiauswahl erfolgt mit der Schaltfläche "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34)))+"Senden"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34)))));
		_mapde.Put((Object)(112),(Object)("Status Dateiübertragung:"));
		_mapde.Put((Object)(113),(Object)("Übertragene Dateien"));
		_mapde.Put((Object)(114),(Object)("Leeren"));
		_mapde.Put((Object)(115),(Object)("Mediendateien für Dateiübertragung auswählen"));
		_mapde.Put((Object)(800),(Object)("Der Server mit Port "));
		_mapde.Put((Object)(801),(Object)(" kann nicht initialisiert werden. Wahrscheinlich ist der Port bereits durch eine andere App belegt. MusicBook wird beendet. Bitte starten Sie Ihren Computer neu!"));
		_mapde.Put((Object)(804),(Object)("Verbinden"));
		_mapde.Put((Object)(805),(Object)("Senden"));
		_mapde.Put((Object)(806),(Object)("Trennen"));
		_mapde.Put((Object)(808),(Object)("Fehler Listening: "));
		_mapde.Put((Object)(809),(Object)("Fehler, mit Server auf Verbindung zu lauschen. MusicBook wird beendet."));
		_mapde.Put((Object)(810),(Object)("Die IP-Adresse des Ziels darf nicht leer sein!"));
		_mapde.Put((Object)(811),(Object)("Die IP-Adresse des Ziels "));
		_mapde.Put((Object)(812),(Object)(" ist keine gültige IP-Adresse!"));
		_mapde.Put((Object)(813),(Object)("Die IP-Adresse des Ziels kann nicht die eigene IP-Adresse sein!"));
		_mapde.Put((Object)(814),(Object)("Verbindungsversuch zu "));
		_mapde.Put((Object)(815),(Object)("Verbindungsaufbau zu "));
		_mapde.Put((Object)(816),(Object)(" fehlgeschlagen"));
		_mapde.Put((Object)(817),(Object)(" war erfolgreich"));
		_mapde.Put((Object)(818),(Object)("Verbindungsanfrage von anderem Nutzer abgelehnt. Nur eine Verbindung zulässig!"));
		_mapde.Put((Object)(819),(Object)("Verbindung aufgebaut durch Gegenstelle"));
		_mapde.Put((Object)(820),(Object)("Die Gegenstelle ist besetzt. Dateiübertragung nicht möglich!"));
		_mapde.Put((Object)(821),(Object)("Empfange Datei: "));
		_mapde.Put((Object)(822),(Object)(" komplett empfangen "));
		_mapde.Put((Object)(823),(Object)("Empfangen: "));
		_mapde.Put((Object)(824),(Object)(" komplett gesendet"));
		_mapde.Put((Object)(825),(Object)("Gesendet: "));
		_mapde.Put((Object)(826),(Object)("Bitte warten ..."));
		_mapde.Put((Object)(827),(Object)(" Sekunden) beim Senden von Dateien."));
		_mapde.Put((Object)(828),(Object)("Sende Datei: "));
		_mapde.Put((Object)(837),(Object)("Verbindung zu "));
		_mapde.Put((Object)(838),(Object)(" hergestellt"));
		_mapde.Put((Object)(630),(Object)("Zeitüberschreitung ("));
		_mapde.Put((Object)(839),(Object)("Mediendateien"));
		_mapen.Initialize();
		_mapen.Put((Object)(1),(Object)("OK"));
		_mapen.Put((Object)(2),(Object)("Yes"));
		_mapen.Put((Object)(3),(Object)("No"));
		_mapen.Put((Object)(4),(Object)("Save"));
		_mapen.Put((Object)(5),(Object)("Cancel"));
		_mapen.Put((Object)(6),(Object)("Not connected"));
		_mapen.Put((Object)(7),(Object)("Close"));
		_mapen.Put((Object)(10),(Object)("Information"));
		_mapen.Put((Object)(11),(Object)("Warning"));
		_mapen.Put((Object)(12),(Object)("Confirmation"));
		_mapen.Put((Object)(13),(Object)("Error"));
		_mapen.Put((Object)(14),(Object)("Result"));
		_mapen.Put((Object)(100),(Object)("File transfer to MusicBook"));
		_mapen.Put((Object)(101),(Object)("Folder for media files:"));
		_mapen.Put((Object)(102),(Object)("Choose"));
		_mapen.Put((Object)(103),(Object)("Sender and receiver must be in the same network!"));
		_mapen.Put((Object)(104),(Object)("Network IP adress:"));
		_mapen.Put((Object)(105),(Object)("Network state:"));
		_mapen.Put((Object)(106),(Object)("Connect to IP adress:"));
		_mapen.Put((Object)(107),(Object)("Choose files with Button "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34)))+"Send"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34)))));
		_mapen.Put((Object)(112),(Object)("State file transfer:"));
		_mapen.Put((Object)(113),(Object)("Transmitted files"));
		_mapen.Put((Object)(114),(Object)("Clear"));
		_mapen.Put((Object)(115),(Object)("Choose media files for file transfer"));
		_mapen.Put((Object)(800),(Object)("Server with Port "));
		_mapen.Put((Object)(801),(Object)(" cannot be started. Probably this port is used by another app. MusicBook will be finished. Please restart your computer!"));
		_mapen.Put((Object)(804),(Object)("Connect"));
		_mapen.Put((Object)(805),(Object)("Send"));
		_mapen.Put((Object)(806),(Object)("Disconnect"));
		_mapen.Put((Object)(808),(Object)("Error Listening: "));
		_mapen.Put((Object)(809),(Object)("Error while listening for connection. MusicBook will be finished."));
		_mapen.Put((Object)(810),(Object)("The IP adress of the target cannot be empty!"));
		_mapen.Put((Object)(811),(Object)("The IP adress of the target "));
		_mapen.Put((Object)(812),(Object)(" is not a valid IP adress!"));
		_mapen.Put((Object)(813),(Object)("The IP adress of the target cannot be the own IP adress!"));
		_mapen.Put((Object)(814),(Object)("Try connect to "));
		_mapen.Put((Object)(815),(Object)("Connection with "));
		_mapen.Put((Object)(816),(Object)(" failed"));
		_mapen.Put((Object)(817),(Object)(" established"));
		_mapen.Put((Object)(818),(Object)("Connection request from another user rejected. Only one connection is accepted!"));
		_mapen.Put((Object)(819),(Object)("Connection established from remote device"));
		_mapen.Put((Object)(820),(Object)("Remote station is busy. File transfer impossible!"));
		_mapen.Put((Object)(821),(Object)("Receiving file: "));
		_mapen.Put((Object)(822),(Object)(" completely received"));
		_mapen.Put((Object)(823),(Object)("Received: "));
		_mapen.Put((Object)(824),(Object)(" completely sent"));
		_mapen.Put((Object)(825),(Object)("Sent: "));
		_mapen.Put((Object)(826),(Object)("Please wait ..."));
		_mapen.Put((Object)(827),(Object)(" seconds) while sending of files."));
		_mapen.Put((Object)(828),(Object)("Sending file: "));
		_mapen.Put((Object)(837),(Object)("Connection to "));
		_mapen.Put((Object)(838),(Object)(" established"));
		_mapen.Put((Object)(630),(Object)("Timeout ("));
		_mapen.Put((Object)(839),(Object)("Media files"));
		return "";
	}

	/**
	 * A new folder also changes where the open stream saves incoming files, so later received
	 * files go to the new folder.
	 */
	public static String _setzieldir() throws Exception {
		_lblaktzieldir.setText(_transferdir);
		if (_astream.IsInitialized()) {
			_astream.StreamFolder = _transferdir;
		};
		return "";
	}

	/**
	 * Result of the outgoing connect started by the connect button; success sets up the same
	 * stream and button state as an accepted connection in _server_newconnection.
	 */
	public static String _socket1_connected(boolean _successful) throws Exception {
		String _s = "";
		_btnverbinden.setEnabled(anywheresoftware.b4a.keywords.Common.True);
		if (anywheresoftware.b4a.keywords.Common.Not(_successful)) {
			_lblstatus.setTextColor(_fx.Colors.Red);
			_s = BA.ObjectToString(_mapakt.Get(814))+_edtzielip.getText()+BA.ObjectToString(_mapakt.Get(816));
			_lblstatus.setText(_s);
			_btnverbinden.setTextColor(_fx.Colors.Blue);
			_btnverbinden.setText(BA.ObjectToString(_mapakt.Get(804)));
			_wificonnected = anywheresoftware.b4a.keywords.Common.False;
			_enableradiobuttons(anywheresoftware.b4a.keywords.Common.True);
		}
		else {
			_wificonnected = anywheresoftware.b4a.keywords.Common.True;
			_startastream((File.InputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.InputStreamWrapper(), _socket1.getInputStream()),(File.OutputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.OutputStreamWrapper(), _socket1.getOutputStream()));
			_lblstatus.setTextColor(_fx.Colors.RGB(0,255,0));
			_s = BA.ObjectToString(_mapakt.Get(815))+_edtzielip.getText()+BA.ObjectToString(_mapakt.Get(817));
			_lblstatus.setText(_s);
			_btnsenden.setEnabled(anywheresoftware.b4a.keywords.Common.True);
			_btnsenden.setTextColor(_fx.Colors.Blue);
			_btnverbinden.setTextColor(_fx.Colors.Red);
			_btnverbinden.setText(BA.ObjectToString(_mapakt.Get(806)));
		}
		return "";
	}

	/**
	 * Prefix mode frames every Write with its length, which is what lets NewData receive file
	 * names and markers as whole messages; StreamFolder decides where incoming WriteStream data is
	 * saved.
	 */
	public static String _startastream(File.InputStreamWrapper _inp,File.OutputStreamWrapper _outp)
			throws Exception {
		_astream.InitializePrefix(ba,_inp.getObject(),anywheresoftware.b4a.keywords.Common.False,_outp.getObject(),"astream");
		_astream.StreamFolder = _transferdir;
		return "";
	}

	/**
	 * Refreshes progress either from bytes read for the file being sent or from the stream's
	 * received and total counts. When a send reaches its full size, it is logged, the per-file
	 * flag is cleared, and the buttons are unlocked only if TimerSenden has already stopped.
	 */
	public static String _timer1_tick() throws Exception {
		long _total = 0;
		long _received = 0;
		if (_sendingfile) {
			_received = _countingstream.getCount();
			_total = _totalsizeforsending;
			if (_received==_total) {
				_lblfile = _dateiname+BA.ObjectToString(_mapakt.Get(824));
				_lblfileinfo.setText(_lblfile);
				_lvempfangenedateien.getItems().Add(BA.ObjectToString(_mapakt.Get(825))+_dateiname);
				_sendingfile = anywheresoftware.b4a.keywords.Common.False;
				_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
				if (anywheresoftware.b4a.keywords.Common.Not(_timersenden.getEnabled())) {
					_enabletrennensenden();
				};
			};
		}
		else if (_receivingfile) {
			_received = _astream.getStreamReceived();
			_total = _astream.getStreamTotal();
		};
		_progressvalue = (float) (_received/(double)_total);
		// The unit follows the total size. Example: total 2097152 and received 524288 choose the
		// MB branch, showing about "0.5 MB / 2.0 MB" with the bar at 0.25; totals under 1024 show
		// plain bytes and totals under 1048576 show KB.
		if (_total<1024) {
			_progresstext = Common.NumberFormat2(_received,0,0,0,Common.True)+" Bytes / "+Common.NumberFormat2(_total,0,0,0,Common.True)+" Bytes";
		}
		else if (_total<1048576) {
			_progresstext = Common.NumberFormat2(_received/(double)1024,1,1,1,Common.True)+" KB / "+Common.NumberFormat2(_total/(double)1024,1,1,1,Common.True)+" KB";
		}
		else {
			_progresstext = Common.NumberFormat2(_received/(double)1048576,1,1,1,Common.True)+" MB / "+Common.NumberFormat2(_total/(double)1048576,1,1,1,Common.True)+" MB";
		};
		_updateprogress();
		return "";
	}

	/**
	 * One-shot timer: stops itself and closes the busy-reply stream two seconds after it was
	 * written.
	 */
	public static String _timerbesetzt_tick() throws Exception {
		_timerbesetzt.setEnabled(anywheresoftware.b4a.keywords.Common.False);
		_tempasync.Close();
		return "";
	}

	/**
	 * Drives a batch once a second. A new file is started only when the previous one has been
	 * fully read (_sendingfile false), and each start resets _dltimer. If 30 ticks pass without a
	 * start, the batch is ended with the end marker and a timeout message.
	 */
	public static String _timersenden_tick() throws Exception {
		String _fname = "";
		boolean _folgedatei = false;
		_dltimer = _dltimer+1;
		if (_dltimer>=_timeout1) {
			_timersenden.setEnabled(anywheresoftware.b4a.keywords.Common.False);
			_sendenende();
			_enabletrennensenden();
			_senden = anywheresoftware.b4a.keywords.Common.False;
			_msgbox.Show(BA.ObjectToString(_mapakt.Get(630))+BA.NumberToString(_timeout1)+BA.ObjectToString(_mapakt.Get(827)),BA.ObjectToString(_mapakt.Get(11)));
			return "";
		};
		if (_sendingfile==anywheresoftware.b4a.keywords.Common.False) {
			// Nutzer hat Abbruch angeklickt...
			if (_babbrechen) {
				_timersenden.setEnabled(anywheresoftware.b4a.keywords.Common.False);
				_sendenende();
				_enabletrennensenden();
				_senden = anywheresoftware.b4a.keywords.Common.False;
				return "";
			};
			if (_wificonnected) {
				// Files go out in list order. Example with 3 files: indexes 0 and 1 are sent with
				// the ">" marker and index 2 without it, after which _currfilenr is 3 and the
				// timer stops.
				_fname = BA.ObjectToString(_selectedlist.Get(_currfilenr));
				_fname = _fname.substring(_fname.lastIndexOf(_pathseparator)+1);
				if (_currfilenr<_selectedlist.getSize()-1) {
					_folgedatei = anywheresoftware.b4a.keywords.Common.True;
				}
				else {
					_folgedatei = anywheresoftware.b4a.keywords.Common.False;
				};
				_sendfile(_sendepfad,_fname,_folgedatei);
				_currfilenr = _currfilenr+1;
				_dltimer = 0;
			};
			// The batch also stops when the connection is lost; on the last file the end marker is
			// not written here, because the missing ">" already tells the receiver that nothing
			// follows.
			if (_currfilenr>=_selectedlist.getSize() || anywheresoftware.b4a.keywords.Common.Not(_wificonnected)) {
				_timersenden.setEnabled(anywheresoftware.b4a.keywords.Common.False);
				_btnsenden.setEnabled(anywheresoftware.b4a.keywords.Common.True);
				_senden = anywheresoftware.b4a.keywords.Common.False;
				return "";
			};
		};
		return "";
	}

	/**
	 * Retries every second until the reported address is a valid non-loopback IPv4, then shows it
	 * and starts listening once; if listening fails the error is shown and the form closes.
	 */
	public static String _timerstart_tick() throws Exception {
		if (_parseip(_server.GetMyIP())) {
			_timerstart.setEnabled(anywheresoftware.b4a.keywords.Common.False);
			_lblip.setText(_server.GetMyIP());
			try {
				_server.Listen();
			} catch (Exception e8) {
			ba.setLastException(e8);
				_lblstatus.setTextColor(_fx.Colors.Red);
				_lblstatus.setText(BA.ObjectToString(_mapakt.Get(808))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
				_msgbox.Show(BA.ObjectToString(_mapakt.Get(809)),BA.ObjectToString(_mapakt.Get(13)));
				_mainform.Close();
			}
			_btnsenden.setEnabled(anywheresoftware.b4a.keywords.Common.False);
		};
		return "";
	}

	public static String _updateprogress() throws Exception {
		_lblfilestatus.setText(_progresstext);
		_progressbar1.setProgress(_progressvalue);
		return "";
	}

	/**
	 * Picks the text map for _language and sets every static caption; status and button states set
	 * elsewhere are not restored here.
	 */
	public static String _updateui() throws Exception {
		if (_language.equals("de")) {
			_mapakt = _mapde;
		}
		else {
			_mapakt = _mapen;
		};
		_mainform.setTitle(BA.ObjectToString(_mapakt.Get(100)));
		_lblzieldir.setText(BA.ObjectToString(_mapakt.Get(101)));
		_btnbildverzeichnis.setText(BA.ObjectToString(_mapakt.Get(102)));
		_lbltext1.setText(BA.ObjectToString(_mapakt.Get(103)));
		_lblwlanip.setText(BA.ObjectToString(_mapakt.Get(104)));
		_lblstatustext.setText(BA.ObjectToString(_mapakt.Get(105)));
		_lblzielip.setText(BA.ObjectToString(_mapakt.Get(106)));
		_btnverbinden.setText(BA.ObjectToString(_mapakt.Get(804)));
		_lblsendentext1.setText(BA.ObjectToString(_mapakt.Get(107)));
		_btnsenden.setText(BA.ObjectToString(_mapakt.Get(805)));
		_lblfiletext.setText(BA.ObjectToString(_mapakt.Get(112)));
		_lblempfangenedateien.setText(BA.ObjectToString(_mapakt.Get(113)));
		_btnloeschen.setText(BA.ObjectToString(_mapakt.Get(114)));
		return "";
	}
}

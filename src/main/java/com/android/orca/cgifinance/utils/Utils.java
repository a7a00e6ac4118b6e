package com.android.orca.cgifinance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.android.orca.cgifinance.AuthenticationActivity;
import com.android.orca.cgifinance.Constants;
import com.android.orca.cgifinance.distant.MessageResponse;
import com.android.orca.cgifinance.model.Bareme;
import com.android.orca.cgifinance.model.ListBareme;
import com.android.orca.cgifinance.model.MarqueTarification;
import com.android.orca.cgifinance.model.Message;
import com.android.orca.cgifinance.model.TblXmlConditionTypes;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.model.TblXmlProduitConditions;
import com.android.orca.cgifinance.widget.MyDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: dialogs, network state, form checks, password encryption, the barème files
 * (download, cache in the "CGIFinance" preferences, lookup and filtering), messages and files.
 */
public final class Utils {

	private static final String TAG = "Utils";

	/**
	 * AES key shared with the back office, which decodes the "mdp" fields with it. The server
	 * answers code 302 (Constants.FAILED_CHIFFREMENT_CODE) when it cannot decode a password.
	 */
	private static final String CHIFFREMENT_CLE = "CgiFinanceAesKey";
	private static final String CHIFFREMENT_ALGORITHME = "AES/ECB/PKCS5Padding";

	private static final String DIALOG_TAG = "MyDialogFragment";

	/**
	 * Barème files written by DownloadFiles and read back by saveFilesInPrefs, with the preference
	 * key each one is stored under (the keys MaqueActivity checks).
	 */
	private static final String[][] FICHIERS_BAREME = {
			{"vac.json", Constants.VAC_JSON},
			{"loa.json", Constants.LOA_JSON},
			{"locassurance.json", Constants.LOCASSURANCE_JSON},
			{"creditassurance.json", Constants.CREDIT_ASSURANCE_JSON},
			{"loaballon.json", Constants.LOA_BALLON_JSON}};
	private static final String DOSSIER_BAREME = "CGIFinance";

	/**
	 * Bytes read between two progress reports while a barème file downloads.
	 */
	private static final int PAS_PROGRESSION = 64 * 1024;

	/**
	 * The text "null" and -1 mean "no filter" in getListBaremeMarche.
	 */
	private static final String SANS_FILTRE = "null";
	private static final double SANS_FILTRE_MONTANT = -1;

	private Utils() {
	}

	/**
	 * Shows MyDialogFragment built from args (BUNDLE_ID, DIALOG_TITLE, PROGRESS_DIALOG_MSG, ...)
	 * and returns it, so the caller can set its listener and dismiss it later. When the screen has
	 * already saved its state, the dialog is still added, allowing the state loss.
	 */
	public static MyDialogFragment showDialog(FragmentManager fragmentManager, Bundle args) {
		MyDialogFragment dialog = MyDialogFragment.newInstance(args);
		if (fragmentManager == null)
			return dialog;

		String tag = DIALOG_TAG + (args != null ? args.getInt(MyDialogFragment.BUNDLE_DIALOG_ID) : "");
		try {
			dialog.show(fragmentManager, tag);
		} catch (IllegalStateException e) {
			fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
		}
		return dialog;
	}

	/**
	 * Simple message dialog (ALERT_DIALOG) with an OK button.
	 */
	public static void showDialogWithMsg(FragmentActivity activity, String msg) {
		if (activity == null)
			return;

		Bundle args = new Bundle();
		args.putInt(MyDialogFragment.BUNDLE_DIALOG_ID, MyDialogFragment.ALERT_DIALOG);
		args.putString(MyDialogFragment.ALERT_DIALOG_MSG, msg != null ? msg : "");
		showDialog(activity.getSupportFragmentManager(), args);
	}

	/**
	 * True when a network connection is up.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * One JSON key per Bundle entry. Strings, numbers and booleans keep their type, so JSON text
	 * stored as a String stays a string. Null values are left out.
	 */
	public static JSONObject buildParams(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle == null)
			return json;

		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value == null)
				continue;
			try {
				Object wrapped = JSONObject.wrap(value);
				json.put(key, wrapped != null ? wrapped : value.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Number of matches of regex in text (0 for a null text).
	 */
	public static int regexOccur(String text, String regex) {
		if (text == null || regex == null)
			return 0;

		Matcher matcher = Pattern.compile(regex).matcher(text);
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count;
	}

	/**
	 * E-mail address format check.
	 */
	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Encrypts the password for the server: AES/ECB/PKCS5Padding of its UTF-8 bytes with the
	 * shared key, as Base64 on one line. A null password gives "".
	 */
	public static String chiffrerMdp(String clearPassword) {
		if (clearPassword == null)
			return "";

		try {
			SecretKeySpec key = new SecretKeySpec(CHIFFREMENT_CLE.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance(CHIFFREMENT_ALGORITHME);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(clearPassword.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException | IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Downloads url into the barème folder under fileName, synchronously (call it from the
	 * background work of task). The number of bytes read so far is published through the task
	 * while the file comes in. On failure, or without url, no file is left, so saveFilesInPrefs
	 * keeps the barème already cached for it.
	 */
	public static void DownloadFiles(String url, String fileName, ApiTaskRequest task) {
		File file = new File(getDossierBareme(), fileName);
		File partFile = new File(getDossierBareme(), fileName + ".part");
		if (file.exists() && !file.delete())
			Log.w(TAG, "Cannot delete " + file);
		if (url == null || url.length() == 0)
			return;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(120000);
			if (Constants.token != null && Constants.token.length() > 0)
				connection.setRequestProperty("token", Constants.token);

			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e(TAG, "HTTP " + code + " " + url);
				return;
			}

			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(partFile);
			long total = 0;
			long lastReport = 0;
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
					total += count;
					if (task != null && total - lastReport >= PAS_PROGRESSION) {
						lastReport = total;
						task.updateProgress(String.valueOf(total));
					}
				}
			} finally {
				output.close();
				input.close();
			}
			if (task != null)
				task.updateProgress(String.valueOf(total));

			if (!partFile.renameTo(file))
				Log.e(TAG, "Cannot write " + file);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
			if (partFile.exists() && !partFile.delete())
				Log.w(TAG, "Cannot delete " + partFile);
		}
	}

	/**
	 * Stores the downloaded barème files in the "CGIFinance" preferences (vac_json, loa_json,
	 * locassurance_json, credit_assurance_plaisance_json, loa_ballon_json). A missing or empty
	 * file leaves its key as it was.
	 */
	public static void saveFilesInPrefs(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		for (String[] fichier : FICHIERS_BAREME) {
			File file = new File(getDossierBareme(), fichier[0]);
			if (!file.isFile())
				continue;
			try {
				String content = readText(new FileInputStream(file));
				if (content.trim().length() > 0)
					editor.putString(fichier[1], content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	/**
	 * The barème of the JSON cached under prefKey whose XmlTarificationId is xmlTarificationId, or
	 * null.
	 */
	public static Bareme loadBaremeWithId(Context context, String prefKey, int xmlTarificationId) {
		for (Bareme bareme : loadBaremes(context, prefKey)) {
			if (bareme.getXmlTarificationId() == xmlTarificationId)
				return bareme;
		}
		return null;
	}

	/**
	 * Same, for the barème of market marcheId (1 CGI, 2 SGB).
	 */
	public static Bareme loadBaremeWithId(Context context, String prefKey, int xmlTarificationId,
			int marcheId) {
		for (Bareme bareme : loadBaremes(context, prefKey)) {
			if (bareme.getXmlTarificationId() == xmlTarificationId && bareme.getMarcheId() == marcheId)
				return bareme;
		}
		return null;
	}

	/**
	 * The barèmes of the JSON cached under prefKey for market marcheId, in the file order. Empty
	 * when nothing is cached.
	 */
	public static ArrayList<Bareme> getListBaremeMarche(Context context, int marcheId, String prefKey) {
		ArrayList<Bareme> baremes = new ArrayList<Bareme>();
		for (Bareme bareme : loadBaremes(context, prefKey)) {
			if (bareme.getMarcheId() == marcheId)
				baremes.add(bareme);
		}
		return baremes;
	}

	/**
	 * The barèmes of the market that admit the boat and the amounts; apport is in euros and is
	 * compared as a percentage of prixAchat. See filterBaremes for the rules; "null", -1 and a
	 * price of 0 leave the matching value unfiltered.
	 */
	public static ArrayList<Bareme> getListBaremeMarche(Context context, int marcheId, String prefKey,
			String etatVehicule, String typeVehicule, String idRefMarque, double montantFinance,
			double prixAchat, double apport) {
		double apportPourcentage = SANS_FILTRE_MONTANT;
		if (prixAchat > 0 && apport >= 0)
			apportPourcentage = ToolKit.roundD(apport / prixAchat * 100, 2);

		return filterBaremes(getListBaremeMarche(context, marcheId, prefKey), etatVehicule,
				typeVehicule, idRefMarque, montantFinance, prixAchat, apportPourcentage);
	}

	/**
	 * Same filter with the apport given as a percentage of the price.
	 */
	public static ArrayList<Bareme> getListBaremeMarche(Context context, int marcheId, String prefKey,
			double prixAchat, double apportPourcentage, String idRefMarque, String etatVehicule,
			String typeVehicule, double montantFinance) {
		return filterBaremes(getListBaremeMarche(context, marcheId, prefKey), etatVehicule,
				typeVehicule, idRefMarque, montantFinance, prixAchat, apportPourcentage);
	}

	/**
	 * The messages of the reply that are not read yet (LIST_MESSAGE_LUS holds the
	 * SimulateurMessageId and MediaVersionNumero of each read message) and whose
	 * MediaDateDebut..MediaDateFin window holds today, when those dates can be read.
	 */
	public static ArrayList<Message> filterMessages(Context context, MessageResponse response) {
		ArrayList<Message> messages = new ArrayList<Message>();
		if (response == null || response.getListMessage() == null)
			return messages;

		JSONArray messagesLus = new JSONArray();
		String listMessageLus = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(Constants.LIST_MESSAGE_LUS, "");
		if (listMessageLus.length() > 0) {
			try {
				messagesLus = new JSONArray(listMessageLus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Date today = jourSansHeure(new Date());
		for (Message message : response.getListMessage()) {
			if (isMessageLu(message, messagesLus))
				continue;

			Date debut = lireDate(message.getMediaDateDebut());
			Date fin = lireDate(message.getMediaDateFin());
			if ((debut != null && today.before(debut)) || (fin != null && today.after(fin)))
				continue;

			messages.add(message);
		}
		return messages;
	}

	/**
	 * Logs out: clears the "CGIFinance" preferences (credentials, auth_response and the data of
	 * the user) and the session token, then opens the login screen on a new task and closes the
	 * activity.
	 */
	public static void disconnect(Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(Constants.PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		Constants.token = "";

		Intent intent = new Intent(activity, AuthenticationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * The labels of the conditions, in the same order ("" for a missing label).
	 */
	public static ArrayList<String> extractTransmissionNames(ArrayList<TblXmlProduitConditions> conditions) {
		ArrayList<String> names = new ArrayList<String>();
		if (conditions == null)
			return names;

		for (TblXmlProduitConditions condition : conditions) {
			String libelle = condition != null ? condition.getXmlProduitConditionLibelle() : null;
			names.add(libelle != null ? libelle : "");
		}
		return names;
	}

	/**
	 * Duration in months of duree periods, periodicite being the number of periods per year (12,
	 * 4, 2 or 1): 8 quarterly periods give 24 months.
	 */
	public static int getDureeMois(int duree, int periodicite) {
		if (periodicite <= 0)
			return duree;
		return duree * Constants.AN_MOIS / periodicite;
	}

	/**
	 * Absolute path of the file behind a file Uri (see getOutputMediaFileUri).
	 */
	public static String getDocumentsPath(Uri fileUri) {
		if (fileUri == null)
			return null;
		String path = fileUri.getPath();
		return path != null ? new File(path).getAbsolutePath() : null;
	}

	/**
	 * file:// Uri of a new photo (mediaType Constants.MEDIA_TYPE_IMAGE, JPEG) or video
	 * (MEDIA_TYPE_VIDEO) for the simulation, in Pictures/.Cgi, where the scan screen also writes.
	 * The folder is created; the file is left to the camera. Null for another media type or when
	 * no folder can be created.
	 */
	public static Uri getOutputMediaFileUri(Context context, int mediaType, long idSimulation) {
		String extension;
		String prefix;
		if (mediaType == Constants.MEDIA_TYPE_IMAGE) {
			prefix = "IMG_";
			extension = ".jpg";
		} else if (mediaType == Constants.MEDIA_TYPE_VIDEO) {
			prefix = "VID_";
			extension = ".mp4";
		} else {
			return null;
		}

		File dossier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".Cgi");
		if (!dossier.isDirectory() && !dossier.mkdirs()) {
			File prive = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (prive == null)
				return null;
			dossier = new File(prive, ".Cgi");
			if (!dossier.isDirectory() && !dossier.mkdirs())
				return null;
		}

		String horodatage = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRANCE).format(new Date());
		File file = new File(dossier, prefix + idSimulation + "_" + horodatage + extension);
		for (int i = 1; file.exists(); i++) {
			file = new File(dossier, prefix + idSimulation + "_" + horodatage + "_" + i + extension);
		}
		return Uri.fromFile(file);
	}

	/**
	 * The "token" of a token reply, or "" when there is none.
	 */
	public static String getTokenFromJSON(Context context, String json) {
		if (json == null)
			return "";
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("token") && !obj.isNull("token"))
				return obj.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Months of deferral of a leasing barème for its report value (ReportValeur of its first
	 * LnkXmlTarificationReports entry). Values from 30 up are taken as days (30, 60, 90 give 1, 2
	 * and 3 months); smaller ones are already months. A negative value gives 0.
	 */
	public static int getReportMonthLocation(int reportValeur) {
		if (reportValeur <= 0)
			return 0;
		if (reportValeur >= 30)
			return Math.round(reportValeur / 30f);
		return reportValeur;
	}

	/**
	 * True for a percentage between 0 and 100 inclusive.
	 */
	public static boolean validateValuePourcentage(double value) {
		return value >= 0 && value <= 100;
	}

	/**
	 * Text of an asset file (e.g. "sample.html"), or "" when it cannot be read.
	 */
	public static String getLocalResponse(Context context, String assetName) {
		try {
			return readText(context.getAssets().open(assetName));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Folder of the downloaded barème files: on the external storage when it can be written,
	 * otherwise in the temporary folder of the application.
	 */
	private static File getDossierBareme() {
		File dossier = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dossier = new File(Environment.getExternalStorageDirectory(), DOSSIER_BAREME);
			if ((!dossier.isDirectory() && !dossier.mkdirs()) || !dossier.canWrite())
				dossier = null;
		}
		if (dossier == null) {
			dossier = new File(System.getProperty("java.io.tmpdir"), DOSSIER_BAREME);
			if (!dossier.isDirectory() && !dossier.mkdirs())
				Log.e(TAG, "Cannot create " + dossier);
		}
		return dossier;
	}

	/**
	 * Reads the stream as UTF-8 text and closes it.
	 */
	private static String readText(InputStream input) throws IOException {
		return readText(input, "UTF-8");
	}

	/**
	 * Reads the stream as text in the charset given and closes it.
	 */
	public static String readText(InputStream input, String charset) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toString(charset);
		} finally {
			input.close();
		}
	}

	/**
	 * The barèmes of the JSON cached under prefKey (empty when there is none).
	 */
	private static ArrayList<Bareme> loadBaremes(Context context, String prefKey) {
		String json = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(prefKey, null);
		if (json == null || json.length() == 0)
			return new ArrayList<Bareme>();

		ArrayList<Bareme> baremes = new ListBareme(json).getBaremeList();
		return baremes != null ? baremes : new ArrayList<Bareme>();
	}

	/**
	 * Keeps the barèmes whose every condition admits the given values:
	 * <ul>
	 * <li>nature du bien (type 4): etatVehicule "BN" is 1, "BO" is 2;</li>
	 * <li>nature du moteur (type 5): typeVehicule "BM" is 1, "VO" (or "BV") is 2;</li>
	 * <li>marque: a barème listing brands (LnkMarqueTarifications) must list idRefMarque;</li>
	 * <li>financement (type 1): one row must hold prixAchat in its montant range and the apport
	 * percentage in its apport range;</li>
	 * <li>apport (type 3): one row must hold the apport percentage;</li>
	 * <li>valeur prêtée (type 7): one row must hold montantFinance.</li>
	 * </ul>
	 * "null" (or "-1" for the brand), -1, a price of 0 or less and a negative percentage mean
	 * "no filter" on that value. A condition without usable rows, or a bound that cannot be read,
	 * admits everything.
	 */
	private static ArrayList<Bareme> filterBaremes(ArrayList<Bareme> baremes, String etatVehicule,
			String typeVehicule, String idRefMarque, double montantFinance, double prixAchat,
			double apportPourcentage) {
		Integer natureBien = null;
		if ("BN".equalsIgnoreCase(etatVehicule))
			natureBien = Constants.TypeConditionId_NATURE_BIEN_BN;
		else if ("BO".equalsIgnoreCase(etatVehicule))
			natureBien = Constants.TypeConditionId_NATURE_BIEN_BO;

		Integer natureMoteur = null;
		if ("BM".equalsIgnoreCase(typeVehicule))
			natureMoteur = Constants.TypeConditionId_NATURE_MOTEUR_BM;
		else if ("VO".equalsIgnoreCase(typeVehicule) || "BV".equalsIgnoreCase(typeVehicule))
			natureMoteur = Constants.TypeConditionId_NATURE_MOTEUR_VO;

		String marque = idRefMarque != null ? idRefMarque.trim() : "";
		if (marque.equals(SANS_FILTRE) || marque.equals("-1"))
			marque = "";

		Double prix = prixAchat > 0 ? Double.valueOf(prixAchat) : null;
		Double apport = apportPourcentage >= 0 ? Double.valueOf(apportPourcentage) : null;
		Double montant = (montantFinance != SANS_FILTRE_MONTANT && montantFinance >= 0)
				? Double.valueOf(montantFinance) : null;

		ArrayList<Bareme> result = new ArrayList<Bareme>();
		for (Bareme bareme : baremes) {
			if (marque.length() > 0 && !admetMarque(bareme, marque))
				continue;

			boolean admis = true;
			ArrayList<TblXmlConditionTypes> conditionTypes = bareme.getTblXmlConditionTypes();
			if (conditionTypes != null) {
				for (TblXmlConditionTypes conditionType : conditionTypes) {
					if (conditionType == null)
						continue;
					int typeConditionId = conditionType.getRefTypeCondition() != null
							? conditionType.getRefTypeCondition().getTypeConditionId()
							: conditionType.getTypeConditionId();
					ArrayList<TblXmlConditions> conditions = conditionType.getTblXmlConditions();

					if (typeConditionId == Constants.TypeConditionId_NATURE_BIEN)
						admis = admetNature(conditions, natureBien, true);
					else if (typeConditionId == Constants.TypeConditionId_NATURE_MOTEUR)
						admis = admetNature(conditions, natureMoteur, false);
					else if (typeConditionId == Constants.TypeConditionId_FINANCEMENT)
						admis = admetFinancement(conditions, prix, apport);
					else if (typeConditionId == Constants.TypeConditionId_APPORT)
						admis = admetFinancement(conditions, null, apport);
					else if (typeConditionId == Constants.TypeConditionId_VALEUR_PRETEE)
						admis = admetFinancement(conditions, montant, null);

					if (!admis)
						break;
				}
			}
			if (admis)
				result.add(bareme);
		}
		return result;
	}

	/**
	 * A barème without brand list admits every brand.
	 */
	private static boolean admetMarque(Bareme bareme, String idRefMarque) {
		ArrayList<MarqueTarification> marques = bareme.getMarqueTarificationArray();
		if (marques == null || marques.isEmpty())
			return true;

		for (MarqueTarification marqueTarification : marques) {
			if (marqueTarification != null && memeIdentifiant(marqueTarification.getIdRefMarque(), idRefMarque))
				return true;
		}
		return false;
	}

	/**
	 * Rows whose NatureBienId (or NatureMoteurId) cannot be read are ignored.
	 */
	private static boolean admetNature(ArrayList<TblXmlConditions> conditions, Integer valeur, boolean natureBien) {
		if (valeur == null || conditions == null)
			return true;

		boolean ligneLue = false;
		for (TblXmlConditions condition : conditions) {
			if (condition == null)
				continue;
			Double id = lireNombre(natureBien ? condition.getNatureBienId() : condition.getNatureMoteurId());
			if (id == null)
				continue;
			ligneLue = true;
			if (id.intValue() == valeur)
				return true;
		}
		return !ligneLue;
	}

	/**
	 * One row must hold montant in [XmlConditionMontantMin, XmlConditionMontantMax] and apport in
	 * [XmlConditionApportMin, XmlConditionApportMax]; a null value is not checked.
	 */
	private static boolean admetFinancement(ArrayList<TblXmlConditions> conditions, Double montant, Double apport) {
		if ((montant == null && apport == null) || conditions == null || conditions.isEmpty())
			return true;

		for (TblXmlConditions condition : conditions) {
			if (condition == null)
				continue;
			if (montant != null && !dansIntervalle(montant, condition.getXmlConditionMontantMin(), condition.getXmlConditionMontantMax()))
				continue;
			if (apport != null && !dansIntervalle(apport, condition.getXmlConditionApportMin(), condition.getXmlConditionApportMax()))
				continue;
			return true;
		}
		return false;
	}

	private static boolean dansIntervalle(double valeur, String min, String max) {
		Double borneMin = lireNombre(min);
		Double borneMax = lireNombre(max);
		return (borneMin == null || valeur >= borneMin) && (borneMax == null || valeur <= borneMax);
	}

	private static boolean memeIdentifiant(String id1, String id2) {
		if (id1 == null || id2 == null)
			return false;
		if (id1.trim().equals(id2.trim()))
			return true;

		Double nombre1 = lireNombre(id1);
		Double nombre2 = lireNombre(id2);
		return nombre1 != null && nombre1.equals(nombre2);
	}

	/**
	 * The number in the text, or null ("null", empty or not a number).
	 */
	private static Double lireNombre(String text) {
		if (text == null)
			return null;
		try {
			return Double.valueOf(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isMessageLu(Message message, JSONArray messagesLus) {
		for (int i = 0; i < messagesLus.length(); i++) {
			JSONObject messageLu = messagesLus.optJSONObject(i);
			if (messageLu == null || messageLu.optInt("SimulateurMessageId", -1) != message.getSimulateurMessageId())
				continue;

			String versionLue = messageLu.has("MediaVersionNumero") && !messageLu.isNull("MediaVersionNumero")
					? messageLu.optString("MediaVersionNumero") : null;
			String version = message.getMediaVersionNumero();
			if (versionLue == null ? version == null : versionLue.equals(version))
				return true;
		}
		return false;
	}

	/**
	 * The day of a "yyyy-MM-dd..." or "dd/MM/yyyy..." text (a time after it is ignored), or null.
	 */
	private static Date lireDate(String text) {
		if (text == null || text.trim().length() < 10)
			return null;

		String jour = text.trim().substring(0, 10);
		String format = jour.charAt(4) == '-' ? "yyyy-MM-dd" : "dd/MM/yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.FRANCE);
		dateFormat.setLenient(false);
		try {
			return dateFormat.parse(jour);
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date jourSansHeure(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
		try {
			return dateFormat.parse(dateFormat.format(date));
		} catch (ParseException e) {
			return date;
		}
	}

}

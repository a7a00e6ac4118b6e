/*
 * Backs a list of payment tiers (Palier): each row shows the tier number, duration, rent, start
 * date, remaining capital and count, and the duration and rent can be edited through dialogs. Row
 * clicks open MyDialogFragment dialogs via Utils.showDialog with this adapter as their listener.
 * Their results come back through onDateChange, setupDureePalier and the two onButtonOkClicked
 * handlers. Those callbacks change the shared Palier list in place, ask PalierListViewListener to
 * recalculate, and call notifyDataSetChanged so rows rebind. The context must be a
 * FragmentActivity, and some paths also cast it to ExpertActivityNew.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.orca.cgifinance.ExpertActivityNew;
import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;

import java.util.Date;
import java.util.List;

public class PalierListViewAdapter extends ArrayAdapter<Palier> implements MyDialogFragment.DialogDateFinPalierListener, MyDialogFragment.DialogMontantListener {

	private FragmentActivity mActivity;
	/**
	 * Same list handed to the ArrayAdapter super constructor; every edit below changes the
	 * caller's Palier objects directly.
	 */
	private List<Palier> mArray;
	private int mTYpeFinancement;
	private PalierListViewListener mListener;
	private int mFctId;
	/**
	 * Host recalculation callbacks; within this class only refreshDateDebutPalier and
	 * changeDureeGlobale are invoked.
	 */
	public interface PalierListViewListener{
		public void refreshDateDebutPalier(int selectedPosition);
		public void calculPremierPalier();
		public void calculDernierPalier();
		public void calculTicaReel();
		public void refreshCRD_DECOMPTE_COEFFICIENT();
		public void recalculerNouvellesEcheancesPalier(int selectedPosition);
		public void changeDureeGlobale(int modifiedDuree);
	}

	private double montantEmprunte;
	private double apport;

	private double tarificationTvaLoyer;
	private boolean mIspourcentage;
	private int mPeriodicite;
	private int mMarcheId;
	private double mEcheance_Lineaire_HT;
	/**
	 * Duration limit for the first tier when withPanneMecanique is set; compared in getView and
	 * setupDureePalier and written into the first tier by remplirPaliersPlus.
	 */
	private int panneMecaniqueMaxDuration;

	private boolean firstPalierDisabled;
	private boolean withPanneMecanique;


	public PalierListViewAdapter(Context context, int resource, int textViewResourceId, List<Palier> objects, int typeFinancement, double apport, double montantEmprunte, double tarificationTvaLoyer,
			boolean ispourcentage, int fctId, int thePeriodicite, int marcheId, double echeance_Lineaire_HT, PalierListViewListener listener, boolean theFirstPalierDisabled, boolean thePanneMecanique) {
		super(context, resource, textViewResourceId, objects);
		mArray = objects;
		// The cast throws ClassCastException unless the context is a FragmentActivity, which
		// supplies getSupportFragmentManager for the dialogs.
		mActivity = (FragmentActivity) context;
		mTYpeFinancement = typeFinancement;
		mListener = listener;
		this.apport = apport;
		this.tarificationTvaLoyer = tarificationTvaLoyer;
		this.montantEmprunte = montantEmprunte;
		mFctId = fctId;
		mIspourcentage = ispourcentage;
		mPeriodicite = thePeriodicite;
		mMarcheId = marcheId;
		mEcheance_Lineaire_HT = echeance_Lineaire_HT;
		firstPalierDisabled = theFirstPalierDisabled;
		withPanneMecanique = thePanneMecanique;
	}


	@Override
	public Palier getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so ids shift when tiers are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Views are looked up only for a freshly inflated row; the gradient drawable ids are
		// resolved by name once and cached in the holder.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.palier_list_item, parent, false);
			holder = new ViewHolder();

			holder.palier = (TextView) convertView.findViewById(R.id.palier);
			holder.duree = (TextView) convertView.findViewById(R.id.duree);
			holder.loyer = (TextView) convertView.findViewById(R.id.loyer);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.crd = (TextView) convertView.findViewById(R.id.crd);
			holder.decompte = (TextView) convertView.findViewById(R.id.decmpte);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_list);

			holder.resIdEven = mActivity.getResources().getIdentifier("even_gradient", "drawable", mActivity.getPackageName());
			holder.resIdOdd = mActivity.getResources().getIdentifier("odd_gradient", "drawable", mActivity.getPackageName());
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Palier palier  = mArray.get(position);
		//coloration
		if (position % 2 != 0){
			holder.layout.setBackgroundResource(holder.resIdEven);
		}
		else{
			holder.layout.setBackgroundResource(holder.resIdOdd);
		}
		//coloration du texte si marqué

		if(palier.isSelected()){
			if(mMarcheId == 1){
			holder.palier.setTextColor(Color.parseColor("#b05219"));
			holder.duree.setTextColor(Color.parseColor("#b05219"));
			holder.loyer.setTextColor(Color.parseColor("#b05219"));
			holder.date.setTextColor(Color.parseColor("#b05219"));
			holder.crd.setTextColor(Color.parseColor("#b05219"));
			holder.decompte.setTextColor(Color.parseColor("#b05219"));
			}
			else{
				holder.palier.setTextColor(Color.parseColor("#cd7213"));
				holder.duree.setTextColor(Color.parseColor("#cd7213"));
				holder.loyer.setTextColor(Color.parseColor("#cd7213"));
				holder.date.setTextColor(Color.parseColor("#cd7213"));
				holder.crd.setTextColor(Color.parseColor("#cd7213"));
				holder.decompte.setTextColor(Color.parseColor("#cd7213"));
			}

		}
		else{
			holder.palier.setTextColor(Color.parseColor("#686868"));
			holder.duree.setTextColor(Color.RED);
			holder.loyer.setTextColor(Color.BLUE);
			holder.date.setTextColor(Color.parseColor("#686868"));
			holder.crd.setTextColor(Color.parseColor("#686868"));
			holder.decompte.setTextColor(Color.parseColor("#686868"));

		}

		// Tier numbers are 1-based: position 0 shows 1.
		holder.palier.setText(String.valueOf(position+1));	   
		holder.loyer.setText(ToolKit.formatNumberTo3(palier.getMensualitePalier()));
		holder.date.setText(palier.getDateDebutPalier());

		holder.duree.setText(String.valueOf(palier.getDureePalier()));
		holder.crd.setText(ToolKit.formatNumberTo3(palier.getCRD()));
		holder.decompte.setText(ToolKit.formatNumberTo3(palier.getDECOMPTE()));

		// Visibility is settled in steps that override each other: first and last rows hide CRD
		// and count here, the financing type then hides or re-shows CRD, and finally an mFctId
		// other than 3 hides the count.
		if(position == 0 || position == mArray.size()-1){
			holder.crd.setVisibility(View.INVISIBLE);
			holder.decompte.setVisibility(View.INVISIBLE);
		}
		else{
			holder.crd.setVisibility(View.VISIBLE);
			holder.decompte.setVisibility(View.VISIBLE);
		}

		// Outside types 1 and 8, CRD is hidden on every row and the first tier gets no click
		// handlers and no checkbox; listeners are set to null so a recycled row drops its previous
		// handler.
		if((mTYpeFinancement != 1)&&(mTYpeFinancement != 8)){
			holder.crd.setVisibility(View.INVISIBLE);
			if(position == 0){
				holder.duree.setOnClickListener(null);
				holder.loyer.setOnClickListener(null);
				holder.cb.setVisibility(View.INVISIBLE);
			}
			else{
				holder.duree.setOnClickListener(new PalierOnClickListener(palier, position));
				holder.loyer.setOnClickListener(new PalierOnClickListener(palier, position));
				holder.cb.setVisibility(View.VISIBLE);
			}
		}
		else{
			// For types 1 and 8 the first tier's duration locks only when the breakdown option is
			// on and its duration equals panneMecaniqueMaxDuration; rent stays clickable on every
			// row.
			if(position == 0 && withPanneMecanique && palier.getDureePalier() == panneMecaniqueMaxDuration){
				holder.duree.setOnClickListener(null);
				holder.cb.setVisibility(View.INVISIBLE);
			}
			else{
				holder.cb.setVisibility(View.VISIBLE);
				holder.duree.setOnClickListener(new PalierOnClickListener(palier, position));
			}
			holder.crd.setVisibility(View.VISIBLE);
			holder.loyer.setOnClickListener(new PalierOnClickListener(palier, position));

		}

		// The checkbox mirrors isInconnu; its listener is rebuilt at each bind so it writes to the
		// palier shown now.
		holder.cb.setChecked(palier.isInconnu());

		holder.cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				palier.setInconnu(holder.cb.isChecked());
				// Checking marks the tier unknown, not master and not fixed; unchecking makes it
				// master and fixed and stores its pre-tax rent minus the linear pre-tax payment.
				if(palier.isInconnu()){
					palier.setMaitre(false);
					palier.setSelectedPalierFixe(false);
				}
				else{
					palier.setMaitre(true);
					palier.setSelectedPalierFixe(true);
					
					// Example: rent 120 with 20 percent VAT gives 120 / 1.2 = 100 pre-tax; with a
					// linear payment of 90 the delta is 10. The linear value is read from the
					// activity at click time.
					double echeanceFictive_HT = (palier.getMensualitePalier()/(1 + (tarificationTvaLoyer/100)));	
					double deltaEcheance = echeanceFictive_HT - ((ExpertActivityNew)mActivity).mEcheance_Lineaire_HT;
					palier.setDeltaEcheanceMaitre(deltaEcheance);
				}
				
				notifyDataSetChanged();
			}
		});
		if(mFctId != 3){
			holder.decompte.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void onButtonOkClicked_DialogDateFinPalierListener(int selectedPosition) {
		mListener.refreshDateDebutPalier(selectedPosition);
		notifyDataSetChanged();
	}

	/**
	 * Made per clickable view, capturing the palier and position of that bind; the clicked view's
	 * id picks the dialog.
	 */
	public class PalierOnClickListener implements View.OnClickListener{

		Palier palier;
		int position;
		public PalierOnClickListener(Palier palier, int position) {
			this.palier = palier;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// The duration dialog gets the current duration, periodicity and end date; it calls
			// onDateChange, getDureePalier and setupDureePalier on this adapter.
			case R.id.duree:
				Bundle args= new Bundle();
				args.putInt("BUNDLE_ID", 300);
				args.putString("DIALOG_TITLE", mActivity.getString(R.string.date_fin_palier));
				args.putString("DUREE_SIMULATION", String.valueOf(palier.getDureePalier()));
				args.putInt("PERIODICITE", mPeriodicite);
				args.putString("SELECTED_DATE", String.valueOf(palier.getDateFinPalier()));
				args.putInt("SELECTED_POSITION", position);
				MyDialogFragment myDialog = Utils.showDialog(mActivity.getSupportFragmentManager(), args);
				myDialog.setDialogDateFinPalierListener(PalierListViewAdapter.this);

				break;

			case R.id.loyer:
				// The tier becomes master with a zero delta before the amount dialog opens, and
				// the host hides its buttons; the OK handler applies the amount only while the
				// tier is still master.
				palier.setMaitre(true);
				palier.setSelectedPalierFixe(true);
				palier.setDeltaEcheanceMaitre(0);

				((ExpertActivityNew) mActivity).hideButtons(true);
				args = new Bundle();
				args.putInt("BUNDLE_ID", 320);
				args.putString("DIALOG_TITLE", mActivity.getString(R.string.montant));
				args.putDouble("MONTANT_EMPRUNTE", montantEmprunte);
				args.putString("MENSUALITE", ToolKit.formatNumberTo3(palier.getMensualitePalier()));
				args.putInt("SELECTED_POSITION", position);
				myDialog = Utils.showDialog(mActivity.getSupportFragmentManager(), args);
				myDialog.setDialogMontantListener(PalierListViewAdapter.this);

				break;
			default:
				break;
			}		
		}
	}

	@Override
	public void onButtonOkClicked_DialogMontantListener( int selectedPosition, double mensualite) {
		// Stores the entered rent with VAT, its pre-tax value and the delta against the activity's
		// linear payment, as the checkbox handler does; clearing isInconnu makes the checkbox show
		// unchecked after rebind.
		Palier palier = mArray.get(selectedPosition);

		if(palier.isMaitre()){
			palier.setMaitre(true);
			palier.setSelectedPalierFixe(true);
			palier.setInconnu(false);
			double echeanceFictive_HT = (mensualite/(1 + (tarificationTvaLoyer/100)));	
			double deltaEcheance = echeanceFictive_HT - ((ExpertActivityNew)mActivity).mEcheance_Lineaire_HT;
			palier.setDeltaEcheanceMaitre(deltaEcheance);
			palier.setMensualitePalier(mensualite);
			double mensualiteHT = mensualite / (1 + (tarificationTvaLoyer/100));
			palier.setMensualitePalierHT(mensualiteHT);
		}
		notifyDataSetChanged();

	}

	/**
	 * Row views cached in the tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		TextView palier;
		TextView duree ;
		TextView loyer;
		TextView date;
		TextView crd;
		TextView decompte;
		CheckBox cb;	  
		int resIdEven;
		int resIdOdd;
		LinearLayout layout;
	}
	// Nombre de mois entre le début de la période (fin du palier précédent) et la date choisie
	@Override
	public int onDateChange(int selectedPosition, int month, String year) {
		String dateFinPalier = "";
		// The first tier measures from its own start date; any other tier measures from the
		// previous tier's end date.
		if(selectedPosition != 0){
			dateFinPalier = mArray.get(selectedPosition-1).getDateFinPalier();
		}
		else{
			dateFinPalier = mArray.get(selectedPosition).getDateDebutPalier();
		}
		// The reference is split on "/" with month first and year second; any other shape throws
		// from parseInt or the array index.
		String[] splitted = dateFinPalier.split("/");
		int m = Integer.parseInt(splitted[0]);
		int y = Integer.parseInt(splitted[1]);
		// The deprecated Date constructor takes years since 1900 and a 0-based month, hence y-1900
		// and m-1; both dates fall on day 1, and the result is whole years times 12 plus the
		// months from DateUtils.
		int moisEcartReel = (DateUtils.getYearsBetweenDates(new Date(y-1900, m-1 , 1), new Date(Integer.parseInt(year) - 1900, month-1, 1)))*12 +
				(DateUtils.getMonthBetweenDates(new Date(y-1900, m-1, 1), new Date(Integer.parseInt(year)-1900, month-1, 1)));
		return moisEcartReel;
	}
	
	@Override
	public int getDureePalier(int selectedPosition){
		return mArray.get(selectedPosition).getDureePalier();
	}
		
	//GESTION DE LA DUREE DES PALIER
	@Override
	public int setupDureePalier(int selectedPosition, int periodDuration){

				Palier selectedElement = mArray.get(selectedPosition);
				// Delta is new minus old duration: 12 to 18 gives 6, 12 to 8 gives -4; the host
				// shifts the overall duration by it.
				int deltaDuree = periodDuration -selectedElement.getDureePalier();

				selectedElement.setDureePalier(periodDuration);
				// Later tiers are zeroed, so their durations must be entered again in order.
				resetDureePaliersSuivant(selectedPosition);
				mListener.changeDureeGlobale(deltaDuree);
				//GESTION DE LA TRANCHE MECANIQUE
				if(withPanneMecanique){
					Palier premierPalier = mArray.get(0);
					int totalPaliersDuree =0;

					// Summed after the later tiers were zeroed, so the total covers the selected
					// tier and those before it.
					for(Palier palier : mArray){
						totalPaliersDuree += palier.getDureePalier();
					}

					// Example with a limit of 12 and durations 6, 18, 0: total 24 exceeds 12 while
					// the first is shorter, so the first becomes 12 and the second 24 - 12 = 12;
					// the activity flag then asks for an info message.
					if((premierPalier.getDureePalier()< panneMecaniqueMaxDuration) && ( totalPaliersDuree > panneMecaniqueMaxDuration)){
						remplirPaliersPlus(selectedPosition, premierPalier, totalPaliersDuree, deltaDuree);
						ExpertActivityNew.displayPanneMecaniqueInfoMessage = true;
					}
				}
	

		// Returns the requested duration unchanged.
		return periodDuration;
	}


	//Cette fonction permet de reseter la duree de tous les paliers suivant le palier spécifié par la position
	private void resetDureePaliersSuivant(int positionMin) {
		// Starts one past positionMin, so that tier keeps its duration and every later one becomes
		// 0.
		for(int i=positionMin+1; i<mArray.size(); i++){
			Palier palier = mArray.get(i);
			palier.setDureePalier(0);
		}

	}

	public void updateData(int itemPosition, int lastClicked) {
		// The old selection is cleared before the new one is set, so the same index for both
		// leaves that row selected.
		mArray.get(lastClicked).setSelected(false);
		notifyDataSetChanged();

		mArray.get(itemPosition).setSelected(true);
		notifyDataSetChanged();
	}
	
	private void remplirPaliersPlus(int positionDebut, Palier premierPalier, int totalPaliersDuree, int deltaDuree) {
		// Rewrites tiers 0 and 1 and needs at least two tiers; tier 1 takes everything above the
		// limit so the total is kept, and tiers from index 2 are zeroed.
		premierPalier.setDureePalier(panneMecaniqueMaxDuration);
		Palier optionPalier = mArray.get(1);
		optionPalier.setDureePalier(	totalPaliersDuree - panneMecaniqueMaxDuration);
		
		resetDureePaliersSuivant(1);
		
		mListener.changeDureeGlobale(deltaDuree);
	}

}

/*
 * Runs a timed logo quiz of total_number_question rounds. onCreate builds the logo list from two
 * parallel resource arrays, and onResume collects six image views and asks the first question.
 * nuovaDomanda shuffles logos and views, then starts the clock-hand animation. The hand's start
 * callback fills the six views and names the logo placed on the first view. The listen flag is
 * shared by onTouch and the hand's end callback, so the first of a touch or a timeout ends the
 * round and queues the next question one second later. After the last round the best score is
 * saved and the exit dialog opens.
 */
package com.sylavio.kits1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

public class SylaVio extends Activity implements OnTouchListener {

    private LinkedList<ImageView> arreyImmagini;
    private LinkedList<Logo> logos;
    private ImageView correctAnswer,lancetta;
    /**
     * Number of rounds per game; nuovaDomanda ends the game once current_question passes it by
     * one.
     */
    private int total_number_question=20;
    /**
     * One-based number of the question about to be asked, advanced each time a question starts.
     */
    private int current_question=1;
    /**
     * Time in milliseconds when the current question's clock started; onTouch measures answer
     * speed from it.
     */
    private long durata;
    /**
     * Running total of per-question points, reset when question 1 starts.
     */
    private long score=0;
    private int hits=0;
    private TextView textViewScore,textViewLogo,textViewTotalAnswers,textViewHits;
    /**
     * True only while a question is waiting for an answer; whichever of a touch or the timeout
     * clears it first decides the round.
     */
    private boolean listen=false;
    private MediaPlayer corrects,errore;
    private Vibrator vibrator;
    private AnimationListener listener;
    private SharedPreferences myPref;
    private InterstitialAd interstitial;
    /**
     * Persisted count of interstitial attempts, stored under "inter_show" and capped at two by
     * quit and onBackPressed.
     */
    private long disp_interstitial;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
         myPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        //carico i loghi sull'arrey
        logos=new LinkedList<Logo>(); //inizializzo l'arrey
        // The company names and the logo resources are paired by index, so both arrays must list
        // entries in the same order; the index also becomes the Logo id.
        String[] company=getResources().getStringArray(R.array.company);
        TypedArray logo=getResources().obtainTypedArray(R.array.logo);
        for (int i=0;i<company.length;i++){
        	logos.add(new Logo(company[i],logo.getResourceId(i, 0),i));
        }
        // The TypedArray is recycled once every resource id has been read.
        logo.recycle();
        setContentView(R.layout.activity_logo_quiz);
        
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Keeps the screen on so it does not sleep during timed rounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
              
        corrects=MediaPlayer.create(getApplicationContext(), R.raw.corrects);
        errore=MediaPlayer.create(getApplicationContext(), R.raw.error);
                
        
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        
        disp_interstitial=myPref.getLong("inter_show", 0);

        
    }

    @Override
    protected void onResume() {
    	
     
    	super.onResume(); 
    	
    	//ADMOB
     	AdView mAdView = (AdView) findViewById(R.id.adView);
    	    AdRequest adRequest = new AdRequest.Builder()
    	        .build();

    	    // Start loading the ad in the background.
    	    mAdView.loadAd(adRequest);
    	
    
    	    arreyImmagini=new LinkedList<ImageView>();//inizializzo l'arrey
    	    arreyImmagini.add((ImageView) findViewById(R.id.imageView1));
            arreyImmagini.add((ImageView) findViewById(R.id.imageView2));
            arreyImmagini.add((ImageView) findViewById(R.id.imageView3));
            arreyImmagini.add((ImageView) findViewById(R.id.imageView4));
            arreyImmagini.add((ImageView) findViewById(R.id.imageView5));
            arreyImmagini.add((ImageView) findViewById(R.id.imageView6));
            textViewScore=(TextView) findViewById(R.id.textViewScore);
            textViewLogo=(TextView) findViewById(R.id.textViewLogo);
            textViewLogo.setTypeface(textViewLogo.getTypeface(), Typeface.BOLD);
            textViewTotalAnswers=(TextView) findViewById(R.id.textViewTotalAnswers);
            textViewHits=(TextView) findViewById(R.id.textViewCorrect);
       
           
            // Exactly six answer views are wired; the listener fills indexes 0 to 5.
            for (int i=0;i<6;i++){
              arreyImmagini.get(i).setOnTouchListener(this);
           }
            
            
           
            nuovaDomanda();
    }

    @Override
    protected void onDestroy() {
        // The two sounds are created once per activity, so they are released with it.
        corrects.release();
        errore.release();
        super.onDestroy();
    }
    
    public void nuovaDomanda(){
    	
    	// With 20 rounds, this branch runs on the call after question 20, when current_question
    	// has reached 21.
    	if (current_question==total_number_question+1){
    		
    		
    		long previous_score=myPref.getLong("score", 0);
    		
    		// Ties also count as a record: a score of 50000 against a saved 50000 shows the toast
    		// and is written again.
    		if (score>=previous_score){
    			Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.personal_record), Toast.LENGTH_LONG).show();
    			SharedPreferences.Editor editor=myPref.edit();
    			editor.putLong("score",score).commit();
    			    		}
    		 Handler handler = new Handler();
        	    handler.postDelayed(new Runnable() {
        	      public void run() {
        	    	  // The game ends through the exit confirmation dialog rather than closing
        	    	  // directly.
        	    	  onBackPressed();
        	      }
        	    }, 1000);
    	
    	}
    	else{
    		// Only score is reset here; hits keeps counting.
    		if (current_question==1) {
    			score=0;
    			textViewScore.setText(String.valueOf(score));
    		}
        	Collections.shuffle(logos,new Random(System.nanoTime())); 
        	// Shuffling the views as well puts the correct logo, always placed on the first view
        	// in the list, in a random screen slot.
        	Collections.shuffle(arreyImmagini,new Random(System.nanoTime()));
        	// At question 3 of 20 this reads "/3 of 20".
        	textViewTotalAnswers.setText("/"+Integer.toString(current_question)+" of "+Integer.toString(total_number_question));
    	
    	//animazioni
    		  
             listener=new AnimationListener() {
        	
        	@Override
			public void onAnimationStart(Animation animation) {
				// Removes the previous round's fade-in, which stays applied because of fillAfter.
				for (int i=0;i<6;i++){
	            	   arreyImmagini.get(i).clearAnimation();
	               }
    			// The clock starts counting when the hand animation starts, not when the question
    			// was requested.
    			durata=System.currentTimeMillis();
				Logo logo1=logos.get(0);
				arreyImmagini.get(0).setImageDrawable(logo1.getLogo(SylaVio.this));
				correctAnswer=arreyImmagini.get(0);
	           	textViewLogo.setTextColor(Color.BLACK);
	           	textViewLogo.setText(logo1.name);
		    	
	           	Logo logo2=logos.get(1);
	            arreyImmagini.get(1).setImageDrawable(logo2.getLogo(SylaVio.this));
	           	Logo logo3=logos.get(2);
	            arreyImmagini.get(2).setImageDrawable(logo3.getLogo(SylaVio.this));
	           	Logo logo4=logos.get(3);
	            arreyImmagini.get(3).setImageDrawable(logo4.getLogo(SylaVio.this));
	           	Logo logo5=logos.get(4);
	            arreyImmagini.get(4).setImageDrawable(logo5.getLogo(SylaVio.this));
	           	Logo logo6=logos.get(5);
	            arreyImmagini.get(5).setImageDrawable(logo6.getLogo(SylaVio.this));
	            
	            Log.d("il nome dell'immagine è", ""+logo1.getName(SylaVio.this));
	            Log.d("il nome dell'immagine è", ""+logo2.getName(SylaVio.this));
	            Log.d("il nome dell'immagine è", ""+logo3.getName(SylaVio.this));
	            Log.d("il nome dell'immagine è", ""+logo4.getName(SylaVio.this));
	            Log.d("il nome dell'immagine è", ""+logo5.getName(SylaVio.this));
	            Log.d("il nome dell'immagine è", ""+logo6.getName(SylaVio.this));
		    	
		    	

	            for (int i=0;i<6;i++){
            	Animation animationFadeIn = AnimationUtils.loadAnimation(SylaVio.this, R.anim.fadein);
            	animationFadeIn.setFillAfter(true);
            	arreyImmagini.get(i).startAnimation(animationFadeIn);
			                }
            	// The named logo is dropped so it is never asked again. Each question uses up one
            	// entry, and get(5) needs six left at question 20, so the array needs at least 25
            	// logos.
            	logos.remove(0);
            	
            	// Touches are accepted only after all six images are set.
            	listen=true;
   	
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If listen is still set when the hand finishes, no touch came in, so the round
				// counts as timed out with no points.
				if (listen){//significa che il tempo è scaduto e lui non ha risposto
             listen=false;

		    	textViewLogo.setTextColor(Color.YELLOW);
		    	textViewLogo.setText("Time's up!");
		    	vibrator.vibrate(500);
				  
		    	Handler handler = new Handler();
	        	    handler.postDelayed(new Runnable() {
	        	      public void run() {
	        	    	  nuovaDomanda();
	        	      }
	        	    }, 1000);
			}
			
			}
	        };
            
            lancetta=(ImageView) findViewById(R.id.imageViewLancetta);
        	// The hand animation's length is the time allowed to answer; its listener fills the
        	// images and detects the timeout.
        	Animation anim= AnimationUtils.loadAnimation(this, R.anim.animazione_clock);
        	anim.setAnimationListener(listener);
            anim.setFillAfter(true);
            lancetta.startAnimation(anim);
            
            current_question++;
  
               
    	
}}
    public void onFinishLevel() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Message");
        alertDialog.setMessage("Congratulation you completed the game !! Yuor score is "+score);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Next", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
        	  quit(); 
        	
        	   
        
           }});
        alertDialog.setIcon(R.drawable.aaaicoquiz);
        alertDialog.show();
     }
    
    public void quit(){
    	        finish();
    	        // The attempt counter goes 0 to 1 to 2, after which no more interstitials are
    	        // tried, even across launches since it is persisted.
    	        if (disp_interstitial<2){
        		displayInterstitial();
        		disp_interstitial+=1;
    			myPref.edit().putLong("inter_show", disp_interstitial).commit();
    	      
    	        
    	        
    	            }
    }
    
    public void displayInterstitial() {
        // Shows the ad only if it has finished loading; callers still advance the counter either
        // way.
        if (interstitial.isLoaded()) {
            interstitial.show();
 
        }
    }

    
    
   @Override
   public void onBackPressed() {
       AlertDialog alertDialog = new AlertDialog.Builder(this).create();
       alertDialog.setTitle("Message");
       alertDialog.setMessage("Do you really want exit?");
       alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
       	   finish();
           if (disp_interstitial<2){
    		displayInterstitial();
    		disp_interstitial+=1;
			myPref.edit().putLong("inter_show", disp_interstitial).commit();
	        }
       	
       	   
       
          }});
       // No keeps the game running; the dialog only closes.
       alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
             }});
       alertDialog.setIcon(R.drawable.aaaicoquiz);
       alertDialog.show();
    }
       
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// only the first touch per question counts
		if (listen){
			// Clearing listen first makes the hand's end callback, whenever it runs, skip the
			// timeout path, and ignores any further touches this round.
			listen=false;
		    lancetta=(ImageView) findViewById(R.id.imageViewLancetta);
		    lancetta.clearAnimation();
		if (v==correctAnswer) {
			corrects.start();
			
            // Elapsed time is at least 50 ms, so a round gives at most 8000 points; answering
            // after 2000 ms gives 8050 - 2000 = 6050.
            long tempo=Math.max(System.currentTimeMillis()-durata, 50);
			tempo=8050-tempo;//8050 so that at most 8000 points are awarded
			score+=tempo;
			textViewScore.setText(String.valueOf(score));
			textViewLogo.setTextColor(Color.GREEN);
			textViewLogo.setText("Good!");
			hits+=1;
			textViewHits.setText(Integer.toString(hits));
		}
		else{
			errore.start();
			textViewLogo.setTextColor(Color.RED);
			textViewLogo.setText("Wrong answer!");
			vibrator.vibrate(500);			
			  }
		
		 // Both outcomes wait one second so the feedback text stays visible before the next
		 // question.
		 Handler handler = new Handler();
  	    handler.postDelayed(new Runnable() {
  	      public void run() {
  	    	  nuovaDomanda();
  	      }
  	    }, 1000);
		
		}
		// Returning false leaves the touch event unconsumed.
		return false;
            }
	        }

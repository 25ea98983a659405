/*
 * Shows the app's settings screen from a preference resource and adds three custom panels to it: a
 * toolbar with a back button, an inline area-code editor, and a grid of colored theme chips.
 * onCreate picks the theme from the application object and sets the backdrop shade before the
 * framework builds the screen. onPostCreate then loads the preferences, wires click handling and
 * places the toolbar below the status bar using window insets. onPreferenceClick routes taps by
 * preference key to toggle the area-code panel or the theme grid. Theme ids and the area code are
 * written to default shared preferences, and choosing a theme restarts the activity so the new
 * style is applied.
 */
package com.seldera.reverselookupfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.Arrays;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceClickListener {
			/**
			 * Tag used for the verbose log lines written when a preference is clicked.
			 */
			final String logTag="Missed Calls";
			
			/**
			 * Default style; onCreate overwrites it with the value returned by the application
			 * object before calling setTheme.
			 */
			int themeResId = R.style.MyTheme;
			// colors are parsed from RGB hex and given full alpha
			int backgroundColor = Integer.parseInt("888888",16)+0xFF000000;
			/**
			 * Theme index from the application object; values above 50 select the DDDDDD backdrop
			 * in onCreate and the others the 404040 one.
			 */
			int themeLevel = 1;
			/**
			 * Color and id lists are parallel: the color at index i is drawn for the theme id at
			 * the same index, so both lists must keep the same length and order. Each color
			 * appears twice, once for an id at or below 50 and once for the id 50 higher, e.g. ids
			 * 1 and 51.
			 */
			String[] basicColors = {"F44336","2196F3","FFC107","F44336","2196F3","FFC107"};
			String[] basicThemeIds = {"1","2","3","51","52","53"};
			/**
			 * Bonus entries are the ones drawn dimmed and made unclickable when the unlock flag is
			 * false.
			 */
			String[] bonusColors = {"E91E63","009688","4CAF50","E91E63","009688","4CAF50","9C27B0","FF9800","795548","9C27B0","FF9800","795548"};
			String[] bonusThemeIds = {"4","5","6","54","55","56","7","8","9","57","58","59"};
			/**
			 * The combined lists hold 18 entries, the 6 basic ones first and then the 12 bonus
			 * ones, so grid position i maps straight to allThemeIds[i].
			 */
			String[] allColors = concatArrays(basicColors,bonusColors);
			String[] allThemeIds = concatArrays(basicThemeIds,bonusThemeIds);
			/**
			 * Bracketed text of the bonus colors, used for substring tests: a color counts as
			 * bonus when its six hex digits appear in this text, so "E91E63" matches while
			 * "F44336" does not.
			 */
			String bonusColorsText = Arrays.toString(bonusColors);
			
			/**
			 * Applies the requested style with force set to true so its attributes override those
			 * already in the theme, without running the superclass handling.
			 */
			@Override
			protected void onApplyThemeResource(Resources.Theme theme, int resId, boolean first) {
			    theme.applyStyle(resId, true);
			}
			
			/**
			 * Builds a new array of length A plus B holding A's elements first and then B's;
			 * neither input array is changed.
			 */
			private String[] concatArrays(String[] arrayA, String[] arrayB) {
		        int lengthA = arrayA.length;
		        int lengthB = arrayB.length;
		        String[] tempResult = new String[lengthA + lengthB];
		        System.arraycopy(arrayA, 0, tempResult, 0, lengthA);
		        System.arraycopy(arrayB, 0, tempResult, lengthA, lengthB);
		        return tempResult;
		    }
			
			/**
			 * Reads a string from default shared preferences, returning an empty string when the
			 * key has never been stored.
			 */
			String getStringPreference(String preference) {
				SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String requestedPref = myPrefs.getString(preference,"");
				return requestedPref;
			}
			
			/**
			 * Builds the theme grid only when the strip is empty. Each theme becomes a chip of two
			 * half-width images, a colored dot and a ring, and chips are packed into horizontal
			 * rows of `columns` items. Tapping an allowed chip saves its id under "theme" and
			 * restarts the activity. Hiding the strip in onPreferenceClick removes its children,
			 * so the next open rebuilds the grid here instead of appending duplicate rows.
			 */
			public void buildThemeGrid() {
				LinearLayout strip = (LinearLayout) findViewById(R.id.theme_layout);

				if (strip.getChildCount() == 0) {
					//format strip to make it visible and tell it how big to be
						strip.setVisibility(View.VISIBLE);
						
						//prepare some colors 
						int spaceColor = Integer.parseInt("EEEEEE",16)+0xFF000000;
						int dotOutlineColor = Integer.parseInt("303030",16)+0xFF000000;
						
						//format width 
						DisplayMetrics metrics = getResources().getDisplayMetrics();
						int columns; //number of theme chips to fit
						
						// Width in dp sets the row size: 480 px at density 1.5 gives 320 dp and 4
						// columns, so 18 chips form rows of 4, 4, 4, 4 and 2; 1080 px at density
						// 3.0 gives 360 dp and 6 columns, three full rows.
						if (metrics.widthPixels/metrics.density<360) {columns=4;} else {columns=6;}
						
						LinearLayout block = new LinearLayout(Preferences.this);
						block.setOrientation(LinearLayout.HORIZONTAL);
						android.widget.LinearLayout.LayoutParams blockParam = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						block.setLayoutParams(blockParam);
						
						// Counts chips in the current row; it is reset to zero each time a row is
						// added to the strip.
						int currentBlockWidth = 0;
								for (int i=0;i<allColors.length;i++){
									currentBlockWidth = currentBlockWidth + 1;
									 int newColor = Integer.parseInt(allColors[i],16)+0xFF000000;
									
									 final LinearLayout completeColumn = new LinearLayout(Preferences.this);
									  // Copy of the loop index for the click listener to capture,
									  // since the listener runs after the loop has finished.
									  final int position = i;
									 completeColumn.setOrientation(LinearLayout.VERTICAL);
									 block.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
									 final LinearLayout EntireColumn = new LinearLayout(Preferences.this);
									 
									 
									 EntireColumn.setOrientation(LinearLayout.HORIZONTAL);
									 EntireColumn.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
									 EntireColumn.setPadding(16, 16, 16,16);
									 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
									 // Read for each chip; defaults to true when the key is
									 // absent, and onCreate stores true before this screen is
									 // built.
									 final boolean unlocked = sp.getBoolean("bonusThemesUnlocked", true);
									 EntireColumn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Bonus chips react only when unlocked; basic chips
											// always react.
											if (!bonusColorsText.contains(allColors[position])||unlocked) {
												SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
												SharedPreferences.Editor editor = sp.edit();
												editor.putString("theme", allThemeIds[position]);
												// commit writes synchronously, so the new id is
												// stored before the activity is finished and
												// relaunched with its own intent; the relaunched
												// onCreate then loads the theme through the
												// application object.
												editor.commit();
												Intent intentN = getIntent();
												finish();
												startActivity(intentN);
											}
										}
									});
									 // Chip size follows screen height: 1920 px gives 128, so each
									 // image is 64 wide (integer halving happens before rounding)
									 // and 128 high.
									 final int miniSize = getResources().getDisplayMetrics().heightPixels/15;
									//icon
									 final ImageView ballBlur = new ImageView(Preferences.this);
									 @SuppressWarnings("deprecation")
									final Drawable bb = getResources().getDrawable(R.drawable.themecircle);
									 ballBlur.setLayoutParams(new android.widget.LinearLayout.LayoutParams(Math.round(miniSize/2),Math.round(miniSize)));
									 ballBlur.setImageDrawable(bb);
									  ballBlur.setScaleType(ImageView.ScaleType.FIT_XY);
									  // mutate gives this image its own drawable state, so the
									  // color filter tints only this chip and not other users of
									  // the same resource.
									  Drawable bd = ballBlur.getDrawable().mutate();
									  // MULTIPLY keeps the circle's shading while tinting it with
									  // the chip color.
									  bd.setColorFilter(newColor, PorterDuff.Mode.MULTIPLY);
									  
									  // Locked bonus dots are drawn at alpha 100 out of 255.
									  if (bonusColorsText.contains(allColors[i])&&!unlocked) {
										  bd = ballBlur.getDrawable().mutate();
										  bd.setAlpha(100);
									  }
									  
									 
									 ballBlur.setPadding(0, 0, 0, 0);
									EntireColumn.addView(ballBlur);

									
									
								     //selector
									  ImageView ring = new ImageView(Preferences.this);
                                      @SuppressWarnings("deprecation")
                                      final Drawable rb = getResources().getDrawable(R.drawable.themecircle2);
                                      ring.setLayoutParams(new android.widget.LinearLayout.LayoutParams(Math.round(miniSize/2),Math.round(miniSize)));
                                       ring.setImageDrawable(rb);
                                       Drawable rd;
                                       ring.setScaleType(ImageView.ScaleType.FIT_XY);
                                       ring.setPadding(0, 0, 0, 0);
                                       int bgColor = 0;
                                       // Ids above 50 get the EEEEEE ring and the others the
                                       // 303030 ring, following the same split as the backdrop
                                       // chosen in onCreate.
                                       if (Integer.parseInt(allThemeIds[i])>50) {
                                           bgColor=spaceColor;
                                       } else {
                                           bgColor=dotOutlineColor;
                                       }
                                       
                                       rd = ring.getDrawable().mutate();
                                       rd.setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
                                       if (bonusColorsText.contains(allColors[i])&&!unlocked) {
                                      }
                                       EntireColumn.addView(ring);
									
									
									
									strip.setBackgroundColor(backgroundColor);
									
									
									
									//done building this chip
									block.addView(EntireColumn);
									
									// A row is flushed when it holds `columns` chips or the last
									// color has just been placed, so a short final row is still
									// added.
									if (currentBlockWidth == columns || i == allColors.length-1) {//if at the end of the list or out of room, dump this block and start fresh
										strip.addView(block);
										
										//start new block
										block = new LinearLayout(Preferences.this);
										block.setOrientation(LinearLayout.HORIZONTAL);
										android.widget.LinearLayout.LayoutParams newBlockParam = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
										block.setLayoutParams(newBlockParam);
										currentBlockWidth = 0;
									}
								}
							
					}
				
			}
			
			
			/**
			 * Order matters: the window is made edge to edge and the theme applied before
			 * super.onCreate so the preference screen is built with them. The unlock flag is
			 * stored as true, then the consent status is requested; when the location is known to
			 * be outside the EEA, the consent entry is removed from the "generalPrefs" group.
			 */
			@SuppressWarnings("deprecation")
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
				getWindow().setStatusBarColor(Color.TRANSPARENT);
				
		    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			    SharedPreferences.Editor editor = sp.edit();
			    // Stored before any grid is built, so the unlock reads in buildThemeGrid find
			    // true.
			    editor.putBoolean("bonusThemesUnlocked", true);
			    editor.commit();
			    
			    // set up theme
				Common myCommon = (Common) this.getApplication();
				themeResId = myCommon.getThemeStyle();
				themeLevel = myCommon.loadThemeIndex();
				this.setTheme(themeResId);		
				// A level of 52 gives the DDDDDD backdrop, while a level of 2 gives the 404040
				// one.
				if (themeLevel>50) {
					backgroundColor = Integer.parseInt("DDDDDD",16)+0xFF000000;
				} else {
					backgroundColor = Integer.parseInt("404040",16)+0xFF000000;
				}
				
				
				// Obtain a reference to the ConsentInformation object and
				// request an update of the user's consent status; the consent
				// preference is removed when consent is not required.
			    ConsentInformation.getInstance(this)
			            .requestConsentInfoUpdate(new String[] {"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
			                @Override
			                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
			                	if (!ConsentInformation.getInstance(Preferences.this).isRequestLocationInEeaOrUnknown()) {
			                		// The group and entry keys must match those in the preferences
			                		// resource loaded in onPostCreate.
			                		PreferenceGroup pCat = (PreferenceGroup) findPreference("generalPrefs");
				                	pCat.removePreference(findPreference("consentPref"));
								} 
			                }

			                @Override
			                public void onFailedToUpdateConsentInfo(String errorDescription) {
			                    // User's consent status failed to update.
			                }
			            });
			    
			    
				super.onCreate(savedInstanceState);
		

			}

			/**
			 * Runs after onCreate, once the preference list view exists. It loads the preferences,
			 * registers this activity as click listener for the three custom entries, inserts the
			 * toolbar above the list, and pads the toolbar and list from window insets.
			 */
			@Override
			protected void onPostCreate(Bundle savedInstanceState) {
			        super.onPostCreate(savedInstanceState);
			        addPreferencesFromResource(R.layout.preferences);

			        findPreference("defaultArea").setOnPreferenceClickListener(this);
			        findPreference("theme1").setOnPreferenceClickListener(this);
			        findPreference("consentPref").setOnPreferenceClickListener(this);

			        // Find the root content container for preferences
			        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

			        // Inflate Toolbar
			        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_settings, root, false);
			        // Index 0 puts the toolbar above the list in the vertical layout.
			        root.addView(bar, 0);

			        // Handle ListView padding (if found)
			        ListView lv = (ListView) findViewById(android.R.id.list);
			        if (lv != null) {
			            // Lets list rows scroll into the bottom padding added for the navigation
			            // bar and keyboard.
			            lv.setClipToPadding(false);
			        }

			        // Compute toolbar height (attr or fallback)
			        int barHeight;
			        TypedValue tv = new TypedValue();
			        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			            barHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			        } else {
			            barHeight = (bar.getLayoutParams() != null) ? bar.getLayoutParams().height : 0;
			            if (barHeight <= 0) {
			                barHeight = Math.max(bar.getMinimumHeight(), 0);
			            }
			        }

			        // Original paddings are captured once so each inset pass adds insets to these
			        // base values; reading the current padding inside the listener would add the
			        // insets again on every dispatch.
			        final int tbPL = bar.getPaddingLeft();
			        final int tbPT = bar.getPaddingTop();
			        final int tbPR = bar.getPaddingRight();
			        final int tbPB = bar.getPaddingBottom();

			        final int lvPL = (lv != null) ? lv.getPaddingLeft() : 0;
			        final int lvPR = (lv != null) ? lv.getPaddingRight() : 0;
			        final int lvPB = (lv != null) ? lv.getPaddingBottom() : 0;

			        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
			            Insets systemBars = insets.getInsets(
			                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
			            Insets navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
			            // The keyboard and navigation bar overlap at the bottom, so the larger one
			            // wins: an 800 px keyboard over a 48 px bar gives 800.
			            int imeNavBottom = Math.max(ime.bottom, navBars.bottom);

			            // Only the top padding grows, by the status bar or cutout height, which
			            // pushes the toolbar content below it.
			            bar.setPadding(
			                    tbPL,
			                    tbPT + systemBars.top,
			                    tbPR,
			                    tbPB);

			            // Runs on every inset pass, so the title color, transparent navigation bar
			            // and white back arrow are applied again with each dispatch.
			            bar.setTitleTextColor(Color.WHITE);

			            // Always enforce edge-to-edge behavior
			            Window window = getWindow();
			            if (Build.VERSION.SDK_INT >= 29) {
			                window.setNavigationBarContrastEnforced(true);
			            }
			            WindowCompat.setDecorFitsSystemWindows(window, false);
			            window.setNavigationBarColor(Color.TRANSPARENT);
			            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

			            // Optional: set back icon
			            Drawable d = AppCompatResources.getDrawable(Preferences.this, R.drawable.abc_ic_ab_back_material);
			            if (d != null) {
			                Drawable wrapped = DrawableCompat.wrap(d.mutate());
			                DrawableCompat.setTint(wrapped, Color.WHITE);
			                bar.setNavigationIcon(wrapped);
			            }

			            if (lv != null) {
			                lv.setPadding(lvPL, 0, lvPR, lvPB + imeNavBottom);
			            }

			            // CONSUMED stops the insets from reaching child views, which would
			            // otherwise pad them a second time.
			            return WindowInsetsCompat.CONSUMED;
			        });

			        // Triggers a first inset pass now instead of waiting for the next layout
			        // change.
			        ViewCompat.requestApplyInsets(root);

			        // Back button behavior
			        bar.setNavigationOnClickListener(v -> {
			            Intent myIntent;

			            String lastActivity = "";
			            try {
			                lastActivity = getIntent().getStringExtra("lastActivity");
			            } catch (Exception e) {
			                // ignore
			            }

			            if ("callslist".equals(lastActivity)) {
			                myIntent = new Intent(Preferences.this, CallsList.class);
			            } else if ("missedcalls2023".equals(lastActivity)) {
			                myIntent = new Intent(Preferences.this, missedcalls.class)
			                        .putExtra("from", "prefs");
			            } else {
			                myIntent = new Intent(Preferences.this, missedcalls.class);
			            }

			            myIntent.putExtra("fromPrefs", true);
			            startActivity(myIntent);
			        });

			        // Replaces the back button listener set above
			        bar.setNavigationOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                Intent myIntent;
			                String lastActivity = "";
			                try {
			                    lastActivity = getIntent().getStringExtra("lastActivity");
			                } catch (Exception e) {}

			                myIntent = new Intent(Preferences.this, missedcalls.class);

			                if (lastActivity != null) {
			                    if (lastActivity.equals("callslist")) {
			                        myIntent = new Intent(Preferences.this, CallsList.class);
			                    }
			                    if (lastActivity.equals("") || lastActivity.equals("missedcalls")) {
			                        myIntent = new Intent(Preferences.this, missedcalls.class);
			                    }
			                    if (lastActivity.equals("missedcalls2023")) {
			                        myIntent = new Intent(Preferences.this, missedcalls.class)
			                                .putExtra("from", "prefs");
			                    }
			                }

			                myIntent.putExtra("fromPrefs", true);
			                startActivity(myIntent);
			            }
			        });
			    }
			
			
			@Override
			public void onResume() {
			    super.onResume();
			    try {
			    	throw null;
			    }
			    catch (Exception e) {
					
				}
		    	
		      }
			
			@Override
			public void onStart() {
						
				super.onStart();
			}
			
			@Override
			public void onStop() {
					

				super.onStop();
			}			
			
			
		    
			
			/**
			 * Dispatches on the clicked key; the three checks run in turn, any exception inside
			 * them shows the uncommonError toast and returns false, and normal handling returns
			 * true.
			 */
			@Override
			public boolean onPreferenceClick(Preference clickedPreference) {
					 Log.v(logTag,"clicked"+clickedPreference.getKey().toString());
			    	 try {
			    		 if (clickedPreference.getKey().equals("consentPref")) { 
			    			 Log.v(logTag,"getting consent again");
			    			 // The consent prompt is requested through a freshly constructed
			    			 // missedcalls object.
			    			 missedcalls myMC = new missedcalls();
			    			 myMC.requestConsent();
			    		 } 
					   if(clickedPreference.getKey().equals("defaultArea")) { 
						   	final LinearLayout areaCodeWrapper = (LinearLayout) findViewById(R.id.area_code_layout_wrapper);
						   	final LinearLayout areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);

						   	// Collapsing also sets the inner layout height to 0 so it takes no
						   	// space; opening restores a wrap-content height.
						   	if (areaCodeWrapper.getVisibility()==View.VISIBLE) {
						   		areaCodeWrapper.setVisibility(View.GONE);
								    android.widget.LinearLayout.LayoutParams paramsL = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
								    areaCodeLayout.setLayoutParams(paramsL);
						   	} else {
						   		areaCodeWrapper.setBackgroundColor(backgroundColor);
						   		areaCodeWrapper.setVisibility(View.VISIBLE);
							    android.widget.LinearLayout.LayoutParams paramsL = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							    areaCodeLayout.setLayoutParams(paramsL);
						   		// An unset key yields an empty string here, and a stored area code
						   		// is pre-filled into the field.
						   		String savedArea = String.valueOf(getStringPreference("defaultArea"));
						   		if (savedArea!=""&&savedArea!="0") {
									   EditText areaCodeET = (EditText)findViewById(R.id.areaCodeET);
									   areaCodeET.setText(savedArea);			    	
							    } 
						   		
						   		Button cancel = (Button)findViewById(R.id.areaCodeCancelButton);
						   		cancel.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										EditText areaCodeET = (EditText)findViewById(R.id.areaCodeET);
										// Cancel puts back the value read when the panel opened,
										// dropping any edits, and then collapses the panel.
										areaCodeET.setText(savedArea);
										
										
										areaCodeWrapper.setVisibility(View.GONE);
										android.widget.LinearLayout.LayoutParams paramsL = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
									    areaCodeLayout.setLayoutParams(paramsL);
										
								    	
								    }

									
									
								});
						   		Button ok = (Button)findViewById(R.id.areaCodeOKButton);
						   		// Empty text is stored as an empty string, which clears the area
						   		// code. Text that parses below 100 gets a warning toast, and a
						   		// value such as 42 is not saved and leaves the panel open. A value
						   		// such as 212 is stored and the panel collapses.
						   		ok.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										String savedArea = getStringPreference("defaultArea");
										EditText areaCodeET = (EditText)findViewById(R.id.areaCodeET);
										 String newText = areaCodeET.getText().toString();
										 if (newText.equals("")) {newText="";} else {
											 if (Integer.parseInt(newText)<100) {
												Toast.makeText(Preferences.this, newText+" is an invalid US area code. Please check your typing.", 1).show();
											 }
										 } 
										 
										 if (newText!="" && newText!="0"&&Integer.parseInt(newText)<=99) {
										 } else {
										 	 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
										     SharedPreferences.Editor editor = sp.edit();
										     editor.putString("defaultArea", newText);
										     editor.commit();
								    		
											
											areaCodeWrapper.setVisibility(View.GONE);
											android.widget.LinearLayout.LayoutParams paramsL = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
										    areaCodeLayout.setLayoutParams(paramsL);
											
										 }
								    }

									
								});

						   	}					   	
						}
					    // Closing the strip clears its children and hides the extra wrapper, so
					    // reopening runs buildThemeGrid on an empty strip.
					    if (clickedPreference.getKey().equals("theme1")) {
							LinearLayout strip = (LinearLayout) findViewById(R.id.theme_layout);
							
							
							if (strip.getVisibility()==View.VISIBLE) {
								strip.removeAllViews();
								strip.setVisibility(View.GONE);
								LinearLayout plusWrapper = (LinearLayout) findViewById(R.id.plus_one_wrapper);
								plusWrapper.setVisibility(View.GONE);

							} else {
								buildThemeGrid();
							}
						}
					    return true;
			    	 } catch (Exception e) {
			    		 Toast.makeText(getApplicationContext(), R.string.uncommonError, 1).show();
			    		 return false;
			    	}
			}
			
			
	
}

package com.oblezo.android.pico;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.oblezo.android.pico.contentsharing.DrawingView;
import com.oblezo.android.pico.policy.BaseActionBarActivity;

/**
 * Drawing screen with colour swatches, brush and eraser size dialogs, a new-drawing confirmation
 * and upload through DrawingShareUploadTask.
 */
public class DrawingActivity extends BaseActionBarActivity implements View.OnClickListener {
	/* Custom drawing view. */
    DrawingView drawingView;

    /* Buttons for choosing sizes of brush and erase. */
    private ImageButton brushSizeButton;
    private ImageButton eraserSizeButton;
    
    /* Button for creating new drawing. */
    private ImageButton newDrawingButton;
    
    /* Button for sharing drawing picture. */
    private ImageButton sendButton;
    
    /* Button for current select Paint style. */
    private ImageButton selectedPaintButton;
    
    /* Progress dialog for showing spinning sign during sending. */
    ProgressDialog progressDialog;
    
    /* Max, default and min sizes of the brush */
    float maxSize;

	float defaultSize;

	float minSize;

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutIds.drawing);
        
        /* Create custom drawing view for adding drawings. */
        drawingView = (DrawingView) findViewById(IdRes.drawingView);
        
        /* Get default Paint style. */
        LinearLayout paintLayout = (LinearLayout) findViewById(IdRes.paintColorsLayout);
        // The first child of the colours layout is the starting swatch, so that child must be an
        // ImageButton. paintClicked depends on selectedPaintButton never being null.
        selectedPaintButton = (ImageButton) paintLayout.getChildAt(0);
        selectedPaintButton.setImageDrawable(getResources().getDrawable(DrawableIds.paintSelected));
        
        /* Initialize sizes */
        maxSize = getResources().getInteger(ViewIds2.maxBrushSize);
        defaultSize = getResources().getInteger(ViewIds2.defaultBrushSize);
        minSize = getResources().getInteger(ViewIds2.minBrushSize);
        
        /* Set size of brush button and default size of the brush */
        brushSizeButton = (ImageButton) findViewById(IdRes.brushSizeButton);
        brushSizeButton.setOnClickListener(this);
        // The brush starts at defaultSize, the same value as the medium choice.
        drawingView.setBrushSize(defaultSize);

        /* Set up eraser size button */
        eraserSizeButton = (ImageButton) findViewById(IdRes.eraserSizeButton);
        eraserSizeButton.setOnClickListener(this);
        
        /* Set up new drawing button */
        newDrawingButton = (ImageButton) findViewById(IdRes.newDrawingButton);
        newDrawingButton.setOnClickListener(this);
        
        /* Set up send button */
        sendButton = (ImageButton) findViewById(IdRes.sendDrawingButton);
        sendButton.setOnClickListener(this);
    }

    /* Hides the sending progress dialog. */
    void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Handles clicks on the drawing toolbar buttons.
     * 
     * @param view the clicked button
     */
	public void onClick(final View view) {
		if (view.getId() == IdRes.brushSizeButton) {
			final Dialog brushDialog = new Dialog(this);
			brushDialog.setTitle("Brush size:");
			// Brush and eraser share one dialog layout. The same three button ids set either the
			// brush or the eraser size, depending on which dialog built them. Each click builds a
			// new dialog.
			brushDialog.setContentView(LayoutIds.sizeChooserDialog);
            
            /* Get id display brush button for showing brush size*/
            ImageButton smallBrush = (ImageButton)brushDialog.findViewById(IdRes.sizeSmallButton);
            smallBrush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	/* Set small brush size */
                	drawingView.setBrushSize(minSize);
                	brushDialog.dismiss();
                }
            });

            /* Get id display brush button for showing brush size*/
            ImageButton mediumBrush = (ImageButton)brushDialog.findViewById(IdRes.sizeMediumButton);
            mediumBrush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	/* Set medium brush size */
                    drawingView.setBrushSize(defaultSize);
                    brushDialog.dismiss();
                }
            });
            
            /* Get id display brush button for showing brush size*/
            ImageButton bigBrush = (ImageButton)brushDialog.findViewById(IdRes.sizeLargeButton);
            bigBrush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	/* Set large brush size */
                	drawingView.setBrushSize(maxSize);
                	brushDialog.dismiss();
                }
            });
            
            brushDialog.show();
		} else if (view.getId() == IdRes.eraserSizeButton) {
			final Dialog eraserDialog = new Dialog(this);
            eraserDialog.setTitle("Eraser size:");
            eraserDialog.setContentView(LayoutIds.sizeChooserDialog);
            
            /* Get id display eraser button for showing eraser size*/
            ImageButton smallEraser = (ImageButton)eraserDialog.findViewById(IdRes.sizeSmallButton);
            smallEraser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Set small eraser size */
                	drawingView.setErase(minSize);
                	eraserDialog.dismiss();
                }
            });
            
            /* Get id display eraser button for showing eraser size*/
            ImageButton mediumEraser = (ImageButton)eraserDialog.findViewById(IdRes.sizeMediumButton);
            mediumEraser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	/* Set medium eraser size */
                	drawingView.setErase(defaultSize);
                	eraserDialog.dismiss();
                }
            });
            
            /* Get id display eraser button for showing eraser size*/
            ImageButton largeEraser = (ImageButton)eraserDialog.findViewById(IdRes.sizeLargeButton);
            largeEraser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	/* Set large eraser size */
                	drawingView.setErase(maxSize);
                	eraserDialog.dismiss();
                }
            });
            
            eraserDialog.show();
		} else if (view.getId() == IdRes.newDrawingButton) {
			AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
            newDialog.setTitle("New drawing");
            newDialog.setMessage("Start new drawing (you will lose the current drawing)?");
            
            newDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            /* Clear current drawing */
                    		drawingView.startNew();
                       		dialog.dismiss();
                        }
             });
            
            newDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    /* User clicked Cancel. */
                    dialog.cancel();
                }
            });

            newDialog.show();
		} else if (view.getId() == IdRes.sendDrawingButton) {
			// A progress dialog is created only when none exists, so repeated taps do not stack
			// dialogs. It cannot be cancelled by the user.
			if (progressDialog == null) {
	            progressDialog = new ProgressDialog(this);
	            progressDialog.setMessage(getResources().getString(ResIds.sendingDrawing));
	            progressDialog.setCancelable(false);
	            progressDialog.show();
	        }

			/* Upload the drawing picture. */
			final DrawingShareUploadTask drawingShareUploadTask = new DrawingShareUploadTask(this);
			drawingShareUploadTask.execute();
		}
	}

	/**
	 * Method handles the event of click on paint color
	 * 
	 * @param view the clicked paint button
	 */
	public void paintClicked(final View view) {
		/* Get Paint button that user has clicked on. */
		if (view != selectedPaintButton) {
			/* Reset eraser. */
			drawingView.setEraseMode(false);

			/* Update the current Paint. */
			drawingView.setPaint(drawingView.getCurrentPaint());

			/* Get current clicked color. */
			ImageButton imgView = (ImageButton) view;
	        // Each swatch's tag holds its colour string, which is passed to setPaint. Tapping the
	        // swatch that is already selected does nothing, and choosing a new colour first turns
	        // eraser mode off.
	        String color = view.getTag().toString();

	        /* Set color on drawing panel. */
	        drawingView.setPaint(color);

			/*
			 * Make chosen button selected and fade out previously chosen
			 * button.
			 */
			imgView.setImageDrawable(getResources()
					.getDrawable(DrawableIds.paintSelected));

			// The old swatch must be unselected before selectedPaintButton moves. In the reverse
			// order the new swatch would be the one unselected.
			selectedPaintButton.setImageDrawable(getResources().getDrawable(
					DrawableIds.paintUnselected));

			/* Update previous button to the new selected. */
			selectedPaintButton = (ImageButton) view;
		}
	}
}

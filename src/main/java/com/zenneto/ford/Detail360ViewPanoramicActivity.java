/*
 * Displays a car interior as a PanoramaGL cube panorama and opens the hotspot dialog when a marker
 * is tapped. onCreate builds the panorama first: six numbered images for the current car are
 * placed on the cube faces, and hotspot positions are parsed from the car's interior XML. Only
 * when parsing succeeds are the markers added, the panorama set and the view unblocked. The click
 * listener passes the tapped marker's identifier, which is its position in the parsed list, as the
 * dialog's page index, with a fixed id of 5.
 */
package com.zenneto.ford;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLIView;
import com.panoramagl.PLImage;
import com.panoramagl.PLView;
import com.panoramagl.PLViewEventListener;
import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.utils.PLUtils;
import com.zenneto.ford.utils.FileOperators;

import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 360 panoramik görünüm aktivitesi.
 */
public class Detail360ViewPanoramicActivity extends PLView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preparePanoramicView();

        setListener(new PLViewEventListener() {
            @Override
            public void onDidClickHotspot(PLIView panoramaView, PLHotspot hotspot, CGPoint point, PLPosition position) {
                try {
                    // The identifier is the loop index given to PLHotspot in finishCreation; if it
                    // cannot be parsed as an int, the toast is shown instead of opening the
                    // dialog.
                    startActivity(new Intent(Detail360ViewPanoramicActivity.this, Detail360ViewHotspotDialog.class)
                        .putExtra("id", 5)
                        .putExtra("index", Integer.parseInt(String.valueOf(hotspot.getIdentifier()))));
                    overridePendingTransition(R.anim.slide_in_right,R.anim.anim_fade);
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(Detail360ViewPanoramicActivity.this,"Parametre hatası.",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Looking around is limited to 60 degrees up or down and 120 degrees left or right.
        getCamera().setPitchRange(-60,60);
        getCamera().setYawRange(-120,120);
        getCamera().setReverseRotation(true);
        getCamera().setRotateSensitivity(200.0f);
        // Sets the threshold to ten times the value the library currently holds.
        setMinDistanceToEnableDrawing(getMinDistanceToEnableDrawing()*10);
    }

    @Override
    public void onBackPressed() {
        // Clears the panorama before finishing, then asks the runtime to finalize and collect so
        // its resources are released sooner.
        super.clear();
        finish();
        overridePendingTransition(R.anim.anim_fade,R.anim.anim_fadeout);
        System.runFinalization();
        System.gc();
    }

    @Override
    protected void onGLContextCreated(GL10 gl) {
        super.onGLContextCreated(gl);
    }

    /**
     * Loads a cube panorama from the car's VR images
     */
    private void preparePanoramicView() {
        //Gets the current OpenGL ES graphics context
        final GL10 gl = getCurrentGL();
        //Blocks the view while loading
        setBlocked(true);
        //Creates a panorama
        final PLCubicPanorama panorama = new PLCubicPanorama();
        //Sets all panorama images

        /**
         * Karenin ön duruşu araçta otururken bakılan pozisyon.
         */
        panorama.setImage(gl, PLImage.imageWithBitmap(getPanoramaImage(0), false), PLCubeFaceOrientation.PLCubeFaceOrientationFront);

        /**
         * ZEMİN
         */
        panorama.setImage(gl, PLImage.imageWithBitmap(getPanoramaImage(5), false), PLCubeFaceOrientation.PLCubeFaceOrientationDown);

        // Image numbers map to faces as 0 front, 1 right, 2 back, 3 left, 4 up and 5 down.
        panorama.setImage(gl, PLImage.imageWithBitmap(getPanoramaImage(3), false), PLCubeFaceOrientation.PLCubeFaceOrientationLeft);

        panorama.setImage(gl, PLImage.imageWithBitmap(getPanoramaImage(1), false), PLCubeFaceOrientation.PLCubeFaceOrientationRight);

        /**
         * TAVAN
         */
        panorama.setImage(gl, PLImage.imageWithBitmap(getPanoramaImage(4), false), PLCubeFaceOrientation.PLCubeFaceOrientationUp);

        /**
         * ARKA DURUŞ
         */
        panorama.setImage(gl, PLImage.imageWithBitmap(getPanoramaImage(2), false), PLCubeFaceOrientation.PLCubeFaceOrientationBack);

        //Loads HotSpot positions
        List<double[]> results = loadHotSpotPositions();
        // On null the view stays blocked and no panorama is set.
        if (results == null) {
            //Unable to load hotspot positions
            Toast.makeText(this, "Dosya okuma hatası.", Toast.LENGTH_LONG).show();
        } else {
            //Creates some hotspots
            finishCreation(panorama, results);
        }
    }

    /**
     * Loads HotSpots positions method
     *
     * @return List of double array
     */
    private List<double[]> loadHotSpotPositions() {
        // The path is built from CAR_ID, for example CAR_ID 3 gives "CarData_3/VR/interior.xml".
        Document hotspotXml = FileOperators.Xml.ReadHotspotXML("CarData_" + Detail360ViewActivity.CAR_ID +"/VR/interior.xml");
        if (hotspotXml == null) {
            return null;
        }
        NodeList nodeList = hotspotXml.getElementsByTagName("hotspot");
        List<double[]> hotspotPositions = new Vector<double[]>();
        double[] hotspotPosition;
        double pan,tilt;
        try{
            for(int i = 0; i < nodeList.getLength() ; i++) {
                // A missing pan or tilt attribute or an unparsable number throws, and the catch
                // then discards the whole list rather than skipping that entry.
                pan = Double.parseDouble(nodeList.item(i).getAttributes().getNamedItem("pan").getNodeValue());
                tilt = Double.parseDouble(nodeList.item(i).getAttributes().getNamedItem("tilt").getNodeValue());
                // Stored as tilt first, then negated pan, the order the PLHotspot position
                // arguments take; pan 30 and tilt -10 become {-10, -30}.
                hotspotPosition = new double[]{tilt,-pan};
                hotspotPositions.add(hotspotPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hotspotPositions = null;
        }
        return hotspotPositions;
    }

    /**
     * Hotspotları panoramic view sınıfına ekleme method'u
     *
     * @param panorama -> PLIPanorama objesi
     * @param hotSpotsPositions -> Hotspot listesi
     */
    private void finishCreation(PLIPanorama panorama, List<double[]> hotSpotsPositions) {
        // Each marker's identifier is its index here, so the XML order of hotspots must match the
        // order of the dialog's content pages.
        for (int i = 0; i < hotSpotsPositions.size(); i++) {
            // Every marker uses the same drawable and a size of 0.05 in both directions.
            panorama.addHotspot(new PLHotspot(i, PLImage.imageWithBitmap(PLUtils.getBitmap(this, R.drawable.ic_hotspot_mark), false),
                                              (float)(hotSpotsPositions.get(i))[0], (float) hotSpotsPositions.get(i)[1], 0.05f, 0.05f));
        }
        // The view is reset before the new panorama is set, and input is unblocked only after
        // that.
        reset();
        setPanorama(panorama);
        setBlocked(false);
    }

    /**
     * Panoramaya verilecek olan görseli döndürür.
     * @param type Küp yüzüne ait görselin numarası.
     * @return Bitmap.
     */
    private Bitmap getPanoramaImage(int type){
        // The face number becomes the image name, for example 5 gives "5".
        String imageName = String.valueOf(type);
        return FileOperators.ReadVRPanoramaImage(Detail360ViewActivity.CAR_ID,imageName);
    }
}

import blobDetection.Blob;
import blobDetection.BlobDetection;
import blobDetection.EdgeVertex;

import controlP5.Button;
import controlP5.ControlFont;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Toggle;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.data.Table;

/**
 * Processing sketch that shows a colour map of a stored complex field table over the x–z plane,
 * with sliders for alpha, s and theta, optional contours and line profiles.
 */
public class Transmission extends PApplet {

  ControlP5 controlP5;

  // some constants
  public int CSizeX = 450; // computed frame WindowSize 
  public int CSizeZ = 850; // computed frame WindowSize 

  // Stored Functions:
  public int Nx = 21; // number of required Ax-values for plot at fixed z
  public int Nz = 31; // number of required Ax-values
  public int Ntheta = 10; // number of theta_max-values
  public int Ns = 11; // number of s-values
  public float x0Max = 4.0f; // range +-x0Max*w0 in x
  public float z0Max = 3.0f; // range +-z0Max*zR in z
  public float thetaMin = 0.01f; // min theta_max/theta_div
  public float dtheta = 0.2f; // step-size theta_max/theta_div
  public float sMin = 0.05f; // min s
  public float ds = 0.025f; // step-size s
  public float[][][] AxIm; // Imaginary part of Axgrid
  public float[][][] AxRe; // Real part of Axgrid
  public PFont font; // fonts
  public PFont CP5font; // fonts
  public boolean ContoursToggle = false;
  public boolean AxisToggle = true;
  public boolean interpToggle = false;
  public boolean BeamToggle = true;
  public boolean InvertColorToggle = false;
  public boolean GridToggle = true;
  public boolean ToggleDynamic = false;
  public float AlphaRe = 1.327f; // alphaK^3 at initial step (re)
  public float AlphaIm = -0.098f; // alphaK^3 at initial step (im)
  public float w0 = 280f; // w0 in pixel
  public float kR = 433e-3f; // kR in microns^-1
  public float w0Max = 1000f; // w0Max in micron
  public float r;
  public float sigmaInc;
  public float thetamaxV;
  public float thetamaxBythetaDivV;
  public float sV;
  public float mouseV;
  public float maxRe;
  public float maxIm;
  public float maxV;
  public float minV;
  public float maxAbsV;
  public float AlphaColor = 1;
  public float w0Scale; // (in pixel)
  public float z0Scale; // (in pixel)
  public float nRe = 0.175f; // re(n)
  public float nIm = -3.46f; // im(n)
  public float ProfileHeight = 90f; // half height of the line profile plot

  // some control variables
  public int CSs = (int) (CSizeZ / 3.6f); // height of color range;
  public int CSx = 20; // x positon of color range;
  public int CSw = 20; // width of color range;
  public int is = 0; // s-index
  public int iis; // s-index
  public int itheta = 0; // theta-index
  public int iitheta; // theta-index
  public int ki; // i of 3D Ax-grid
  public int kii; // i of 3D Ax-grid
  public int BL; //init black or white
  public int LineProfile = 0; // line profile: 0=off, 1=x, 2=z
  PImage im_thetadivbythetamax;
  PImage im_thetamax; 
  PImage im_thetadiv;
  PImage im_alphaIm;  
  PImage im_alphaRe;
  PImage im_w0;
  PImage im_nr;
  PImage im_ni;
  PImage im_kR;
  PImage im_s;
  PImage im_mw0;
  PImage im_mzR;
  PImage im_zR;
  PImage im_alphak3Re;
  PImage im_alphak3Im;
  PImage im_Pd;
  PImage im_zbyzR;
  PImage im_xbyw0;

  // control contours
  float levels = 5;
  /**
   * levels is a float, so it is converted to int to size this array of 5 detectors.
   */
  BlobDetection[] theBlobDetection  = new BlobDetection[PApplet.parseInt(levels)]; // Blob detection object)

  // positions and width for sliders:
  int bh = 20;
  int bw = 120;

  // some counter and auxiliary variables
  int i, j, xi, yi;
  float x, y, ii, ji, xc, yc, rC, gC, bC, aC, ri;
  Table Ax; // harvest Ax table

  // control Views
  PImage TransmissionIm = createImage(CSizeX, CSizeZ, ARGB);
  PImage TransmissionImG = createImage(CSizeX, CSizeZ, ALPHA);
  /**
   * One pixel per mirrored grid node, so 41 by 61.
   */
  PImage TransmissionImGlr = createImage(2*Nx-1, 2*Nz-1, ALPHA);

  // initialization
  public void setup() {
    // size of canvas
    size(CSizeX, CSizeZ);
    smooth(); // for drawing smooth
    frameRate(27); // adjust frame rate

    // open table and load images
    Ax=loadTable("Ax_Allfine.dat","tsv"); //imports data file from the 'data' dir
    
    im_thetadivbythetamax = loadImage("formula_thetadivbythetamax.png"); // load images
    im_thetamax = loadImage("formula_thetamax.png"); // load images
    im_thetadiv = loadImage("formula_thetadiv.png"); // load images
    im_alphaIm = loadImage("formula_alphaIm.png"); // load images
    im_alphak3Im = loadImage("formula_alphak3Im.png"); // load images
    im_alphaRe = loadImage("formula_alphaRe.png"); // load images
    im_alphak3Re = loadImage("formula_alphak3Re.png"); // load images
    im_nr = loadImage("formula_nr.png"); // load images
    im_ni = loadImage("formula_ni.png"); // load images
    im_kR = loadImage("formula_kR.png"); // load images
    im_s = loadImage("formula_s.png"); // load images
    im_w0 = loadImage("formula_w0.png"); // load images
    im_mw0 = loadImage("formula_mw0.png"); // load images
    im_zR = loadImage("formula_zR.png"); // load images
    im_mzR = loadImage("formula_mzR.png"); // load images
    im_Pd = loadImage("formula_dPbyPinc.png"); // load images
    im_zbyzR = loadImage("formula_zbyzR.png"); // load images
    im_xbyw0 = loadImage("formula_xbyw0.png"); // load images

    // initialize the stored table of alpha-values
    AxIm = new float[Nx][Nz][Ns*Ntheta];
    AxRe = new float[Nx][Nz][Ns*Ntheta];
    is = 0;
    itheta = 0; 

    // define font for all defined text
    font = createFont("Arial", 12);
    textFont(font);

    // add CP5 gui
    controlP5 = new ControlP5(this);
    // This local shadows the PFont field, which is why the field is reached through this.font.
    ControlFont font = new ControlFont(this.font);
    controlP5.setControlFont(font);

    // define sliders
    Slider sl1 = controlP5.addSlider("Re_alpha", 0.0f, 3, 0, 79, 10, bw, bh);
    sl1.setValue(AlphaRe);
    Slider sl2 = controlP5.addSlider("Im_alpha", -3, 0, 0, 79, 40, bw, bh);
    sl2.setValue(AlphaIm);
    // Slider ends match the table: s runs from 0.05 to 0.30 and the theta ratio from 0.01 to 1.81.
    Slider sl4 = controlP5.addSlider("sSlider", sMin, sMin+(Ns-1)*ds, 0, 89, CSizeZ-30, bw, bh);
    sl4.setValue(sMin+is*ds);
    Slider sl5 = controlP5.addSlider("thetamaxSlider", thetaMin, thetaMin+(Ntheta-1)*dtheta, 0, 89, CSizeZ-60, bw, bh);
    sl5.setValue(thetaMin+itheta*dtheta);
    Button b1 = controlP5.addButton("ComputeContours", 1, 10, 70, 20, 20);

    // define toggles
    Toggle to2 = controlP5.addToggle("Interpolate", interpToggle, 10, 95, 20, 20);
    to2.setValue(true);
    Toggle to3 = controlP5.addToggle("InvertColor", InvertColorToggle, 10, 120, 20, 20);
    to3.setValue(true);

    // set caption labels
    sl1.captionLabel().toUpperCase(false);
    sl2.captionLabel().toUpperCase(false);
    to2.captionLabel().toUpperCase(false);
    to3.captionLabel().toUpperCase(false);
    sl4.captionLabel().toUpperCase(false);
    sl5.captionLabel().toUpperCase(false);
    b1.captionLabel().toUpperCase(false);
    sl1.setCaptionLabel("");
    sl2.setCaptionLabel("");
    to2.setCaptionLabel("");
    to3.setCaptionLabel("");
    sl4.setCaptionLabel("");
    sl5.setCaptionLabel("");
    b1.setCaptionLabel("");

    // harvest table
    for (i = 0; i < Nx; i++) { // Nx
      for (j = 0; j < Nz; j++) { // Nz
        for (iis = 0; iis < Ns; iis++) { // Ns
          for (iitheta = 0; iitheta < Ntheta; iitheta++) { // Ntheta
            // Packs (s, theta) into one index with s as the outer step; draw's ki must use the
            // same packing.
            kii = Ntheta*iis+iitheta;
            // Table row j*Nx+i holds grid point (i,j); column pairs start at 2 as (re, im) for
            // each packed index. The z index is reversed so that j=0 lands at Nz-1.
            AxRe[i]  [Nz-j-1][kii] = Ax.getFloat(j*Nx+i, 2+2*kii);
            AxIm[i]  [Nz-j-1][kii] = Ax.getFloat(j*Nx+i, 3+2*kii);
          }
        }
      }
    }
  }

  // toggle grid lines
  public void Grid(boolean theFlag) {
    GridToggle = theFlag;
  }

  // toggle 2D interpolation
  public void Interpolate(boolean theFlag) {
    interpToggle = !theFlag;
  }
  // toggle inverted colors
  public void InvertColor(boolean theFlag) {
    InvertColorToggle = theFlag;
    // BL flips between 0 and 1 on each call; strokes use 1-BL so lines stay in contrast with the
    // background.
    BL = (BL + 1)%2; 
  }

  public void Re_alpha(float newa) {
    AlphaRe = newa;
    ContoursToggle = false;
  }

  public void Im_alpha(float newa) {
    AlphaIm = newa;
    ContoursToggle = false;
  }

  public void sSlider(float newa) {
    // invert newa = sMin+ds*is
    is = floor((newa-sMin)/ds);
    ContoursToggle = false;
  }

  public void thetamaxSlider(float newa) {
    // invert newa = thetaMin+dtheta*itheta
    itheta = floor((newa-thetaMin)/dtheta);
    ContoursToggle = false;
  }

  public void ComputeContours(int theValue) {
    GetContours();
    ContoursToggle = true;
  }

  // rendering of full contour plot
  public void draw() {
    // set title of frame
    frame.setTitle("Transmission");

    // set color and rectangle mode
    colorMode(RGB, 1.0f, 1.0f, 1.0f, 1.0f);
    ellipseMode(CENTER);
    rectMode(CORNER);
    tint(1, 1.0f);

    // Same packing as kii in setup, e.g. is=2, itheta=3 gives ki=23. Interp2D and UpdateBG read
    // this field rather than taking it as a parameter.
    ki = Ntheta*is+itheta;

    // compute current s-, thetamax- and theta-values
    sV = sMin+ds*is;
    thetamaxBythetaDivV = thetaMin+dtheta*itheta;
    // Example: is=0, itheta=0 gives sV=0.05, ratio 0.01 and thetamaxV=0.001.
    thetamaxV = thetamaxBythetaDivV*(2*sV);

    // compute current sigmaInc-value
    sigmaInc = TWO_PI*(1-exp(-2*pow(tan(thetamaxV), 2.0f)/pow(2*sV, 2.0f)))/(2*sV);

    // initialize Background
    background(0);

    // compute Background image and get contours
    UpdateBG();
    // GetContours calls UpdateBG again, so with interpToggle set the background is rendered twice
    // per frame.
    if (interpToggle==true) {
      GetContours();
      ContoursToggle = true;
    }
    // draw Background image
    image(TransmissionIm, 0, 0);

    // draw Beam
    if (BeamToggle==true) {
      noFill();
      stroke(1, 0, 0, 0.2f);
      strokeWeight(2);
      beginShape();
      for (y=-CSizeZ-2; y<CSizeZ+2; y+=1) {
        // Beam envelope w(z)=w0*sqrt(1+(z/zR)^2). w0 is 225/4=56.25 px, and z/zR uses the same
        // 70.8 px per zR as the axis ticks. The y range runs past the canvas so both curves cover
        // it fully.
        vertex(CSizeX/2+CSizeX/2/x0Max*sqrt(1+pow(2*(y-CSizeZ/2)*z0Max/(CSizeZ/2), 2)), y);
      }
      endShape();
      beginShape();
      for (y=-CSizeZ-2; y<CSizeZ+2; y+=1) {
        vertex(CSizeX/2-CSizeX/2/x0Max*sqrt(1+pow(2*(y-CSizeZ/2)*z0Max/(CSizeZ/2), 2)), y);
      }
      endShape();
    }

    // CP5 Contours
    if (ContoursToggle==true) {
      // Draw the detected contours
      for (int i=0; i<levels; i++) {
        drawContours(i);
      }
    }

    // Line Profile
    strokeWeight(1); // set stroke lines
    if (LineProfile==1) {
      //profile at fixed z
      stroke(1-BL, 1-BL, 1-BL, 0.5f);
      fill(1, 1, 1, 0.1f);
      rect(CSizeX/2+10, 5, CSizeX/2-20, 2*ProfileHeight);
      stroke(1-BL, 1-BL, 1-BL, 1);
      line(CSizeX/2+10, ProfileHeight+5, CSizeX-10, ProfileHeight+5);
      line(3*CSizeX/4, 30, 3*CSizeX/4, 5+2*ProfileHeight);
      stroke(1-BL, 1-BL, 1-BL, 0.5f);
      for (xi=0; xi < CSizeX; xi+=1) {
        // ri keeps the previous sample so each step draws one segment; the first sample is skipped
        // because ri still holds an earlier value.
        ri = r;
        // Same scaling as UpdateBG but with the sign inverted, so positive values plot upward in
        // the box.
        r = signum(mouseY-CSizeZ/2)*AlphaRe*Interp2D(AxIm, abs(xi-CSizeX/2)*w0Scale, abs(mouseY-CSizeZ/2)*z0Scale);
        r += AlphaIm*Interp2D(AxRe, abs(xi-CSizeX/2)*w0Scale, abs(mouseY-CSizeZ/2)*z0Scale);
        r /= sigmaInc;
        r /= maxAbsV;
        r = -r*ProfileHeight;

        if (xi>0) {
          line(CSizeX/2+10+(CSizeX/2-20)*xi/CSizeX, ProfileHeight+5+ri, CSizeX/2+10+(CSizeX/2-20)*(xi+1)/CSizeX, ProfileHeight+5+r);
        }
      }
      //plot transverse line
      stroke(1-BL, 1-BL, 1-BL, 0.5f);
      line(0, mouseY, CSizeX, mouseY);
      fill(0.5f, 0.5f, 0.5f, 1.0f);
      text("x", CSizeX-20, ProfileHeight+20);
    } else if (LineProfile==2) {
      //profile at fixed x
      stroke(1-BL, 1-BL, 1-BL, 0.5f);
      fill(1, 1, 1, 0.1f);
      rect(CSizeX/2+10, 5, CSizeX/2-20, 2*ProfileHeight);
      stroke(1-BL, 1-BL, 1-BL, 1);
      line(CSizeX/2+10, ProfileHeight+5, CSizeX-10, ProfileHeight+5);
      line(3*CSizeX/4, 30, 3*CSizeX/4, 5+2*ProfileHeight);
      stroke(1-BL, 1-BL, 1-BL, 0.5f);
      for (yi=0; yi < CSizeZ; yi+=1) {
        ri = r;
        r = signum(yi-CSizeZ/2)*AlphaRe*Interp2D(AxIm, abs(mouseX-CSizeX/2)*w0Scale, abs(yi-CSizeZ/2)*z0Scale);
        r += AlphaIm*Interp2D(AxRe, abs(mouseX-CSizeX/2)*w0Scale, abs(yi-CSizeZ/2)*z0Scale);
        r /= sigmaInc;
        r /= maxAbsV;
        r = -r*ProfileHeight;
        if (yi>0) {
          line(CSizeX/2+10+(CSizeX/2-20)*yi/CSizeZ, ProfileHeight+5+ri, CSizeX/2+10+(CSizeX/2-20)*(yi+1)/CSizeZ, ProfileHeight+5+r);
        }
      }
      //plot transverse line
      stroke(1-BL, 1-BL, 1-BL, 0.5f);
      line(mouseX, 0, mouseX, CSizeZ);
      fill(0.5f, 0.5f, 0.5f, 1.0f);
      text("z", CSizeX-20, ProfileHeight+20);
    }

    //draw mouse pointer
    stroke(1-BL, 1-BL, 1-BL, 1);
    strokeWeight(1); // set stroke lines
    fill(1-BL, 1-BL, 1-BL, 1);
    ellipse(mouseX, mouseY, 2, 2);

    // plot range
    for (yi=-PApplet.parseInt(CSs*abs(minV)/maxAbsV); yi < CSs*maxV/maxAbsV; yi++) {
      rC = red(ColorF(-1.0f*yi/CSs));
      gC = green(ColorF(-1.0f*yi/CSs));
      bC = blue(ColorF(-1.0f*yi/CSs));
      aC = alpha(ColorF(-1.0f*yi/CSs));
      stroke(rC, gC, bC, aC);
      line(CSx, CSizeZ/2-yi, CSx+CSw, CSizeZ/2-yi);
    }

    // plot bars around range
    stroke(1-BL, 1-BL, 1-BL, 1);
    strokeWeight(1); // set stroke lines
    fill(1-BL, 1-BL, 1-BL, 1);
    line(CSx, CSizeZ/2+CSs*abs(minV)/maxAbsV, CSx, CSizeZ/2-CSs*maxV/maxAbsV);
    line(CSx+CSw, CSizeZ/2+CSs*abs(minV)/maxAbsV, CSx+CSw, CSizeZ/2-CSs*maxV/maxAbsV);
    line(CSx, CSizeZ/2+CSs*abs(minV)/maxAbsV, CSx+CSw, CSizeZ/2+CSs*abs(minV)/maxAbsV);
    line(CSx, CSizeZ/2-CSs*maxV/maxAbsV, CSx+CSw, CSizeZ/2-CSs*maxV/maxAbsV);
    text(str(maxV), CSx+CSw-25, CSizeZ/2-CSs*maxV/maxAbsV-10); //max value above range
    text("0", CSx+CSw/2-3, CSizeZ/2+4); //0
    text(str(minV), CSx+CSw-25, CSizeZ/2+CSs*abs(minV)/maxAbsV+15); //min value below range

    // check if Axes have to be drawn
    if (AxisToggle==true) {
      // draw semi-transparent axes
      tint(1-BL, 1.0f);
      fill(1-BL, 1-BL, 1-BL, 1);
      image(im_Pd, CSx, CSizeZ/2+CSs*abs(minV)/maxAbsV+27);

      image(im_mzR, CSizeX/2-41, CSizeZ/2+(CSizeZ/2)*(0.5f/z0Max)-8);
      image(im_zR, CSizeX/2-28, CSizeZ/2-(CSizeZ/2)*(0.5f/z0Max)-8);
      image(im_w0, CSizeX/2+CSizeX/2/x0Max-7, CSizeZ/2+8);
      image(im_mw0, CSizeX/2-CSizeX/2/x0Max-7, CSizeZ/2+8);

      strokeWeight(1); // set stroke lines
      strokeJoin(ROUND);
      stroke(1-BL, 1-BL, 1-BL, 0.5f);
      fill(1-BL);
      ellipse(CSizeX/2, CSizeZ/2, 5, 5);
      line(0, CSizeZ/2, CSizeX, CSizeZ/2); // x-axis
      line(CSizeX/2, 0, CSizeX/2, CSizeZ); // y-axis
      // Ticks every w0 from -4 to 4, 56.25 px apart. The z loop below ticks every zR from -6 to 6,
      // 70.8 px apart.
      for (xi=-PApplet.parseInt(x0Max); xi<=x0Max; xi++) {
        stroke(1-BL, 1-BL, 1-BL, 0.5f);
        line(CSizeX/2+xi*(CSizeX/2)/x0Max, CSizeZ/2+5, CSizeX/2+xi*(CSizeX/2)/x0Max, CSizeZ/2-5);
        // grid line
        if (GridToggle==true) {
          stroke(1-BL, 1-BL, 1-BL, 0.1f);
          line(CSizeX/2+xi*(CSizeX/2)/x0Max, 0, CSizeX/2+xi*(CSizeX/2)/x0Max, CSizeZ);
        }
      }
      for (yi=-2*PApplet.parseInt(z0Max); yi<=2*z0Max; yi++) {
        stroke(1-BL, 1-BL, 1-BL, 0.5f);
        line(CSizeX/2-5, CSizeZ/2+yi*(CSizeZ/2)*(0.5f/z0Max), CSizeX/2+5, CSizeZ/2+yi*(CSizeZ/2)*(0.5f/z0Max));
        // grid line
        if (GridToggle==true) {
          stroke(1-BL, 1-BL, 1-BL, 0.1f);
          line(0, CSizeZ/2+yi*(CSizeZ/2)*(0.5f/z0Max), CSizeX, CSizeZ/2+yi*(CSizeZ/2)*(0.5f/z0Max));
        }
      }
    }

    //print small axis label
    tint(1-BL, 1);
    fill(1-BL, 1-BL, 1-BL, 1);
    image(im_Pd, CSx, CSizeZ/2+CSs*abs(minV)/maxAbsV+27);


    // plot alpha labels
    image(im_alphak3Re, 10, 8);
    image(im_alphak3Im, 10, 38);

    image(im_thetadivbythetamax, 10, CSizeZ-60);
    text(nf(thetamaxBythetaDivV, 1, 3), 215, CSizeZ-45);
    image(im_s, 10, CSizeZ-30);
    text(nf(sV, 1, 3), 215, CSizeZ-15);

    // print labels
    text("get contours", 35, 84);
    text("2D-interp.", 35, 109);
    text("invert", 35, 135);

    text("curser: "+str(mouseV), CSizeX-134, CSizeZ-10); //
    image(im_xbyw0, CSizeX-156, CSizeZ-43);
    // Example: mouseX=450 gives (225)*8/450=4.00, the right edge in units of w0.
    text(nf((mouseX-CSizeX/2)*2*x0Max/CSizeX, 1, 2), CSizeX-110, CSizeZ-30); //
    image(im_zbyzR, CSizeX-82, CSizeZ-44);
    // Sign is flipped because screen y grows downward; mouseY=0 gives +6.00 in units of zR.
    text(nf(-(mouseY-CSizeZ/2)*4*z0Max/CSizeZ, 1, 2), CSizeX-35, CSizeZ-30); //

    text("'p': toggle line profiles", CSizeX-135, 20); // info operation
  }
  // end draw;

  // Define sign function
  public float signum(float value) {
    float result=0.0f;

    if (value > 0.0f) {
      result = 1.0f;
    } else if (value < 0.0f) {
      result = -1;
    } else {
      result = 0f;
    }
    return result;
  }

  // Define heaviside function
  public float HeavySide(float value) {
    // Returns 0 at 0, so ColorF with VC=0 sets neither the red nor the blue channel.
    float result=0.0f;

    if (value > 0.0f) {
      result = 1.0f;
    } else if (value < 0.0f) {
      result = 0.0f;
    } else {
      result = 0f;
    }
    return result;
  }


  public void keyPressed() {
    if (key == 'i') {
      interpToggle=!interpToggle;
    }
    if (key == 'a') {
      is = abs(is-1)%Ns;
    }
    // Steps up and wraps from Ns-1 back to 0; 't' does the same for theta.
    if (key == 's') {
      is = abs((is+1)%Ns);
    }
    if (key == 'r') {
      itheta = abs(itheta-1)%Ntheta;
    }
    if (key == 't') {
      itheta = abs((itheta+1)%Ntheta);
    }
    if (key == 'p') {
      // Cycles 0, 1, 2, 0.
      LineProfile = (LineProfile+1)%3; // 0=off, 1=x, 2=z
    }
    if (key == 'b') {
      BeamToggle = !BeamToggle;
    }
    if (key == 'x') {
      AxisToggle = !AxisToggle;
    }
    if (key == 'g') {
      GridToggle = !GridToggle;
    }
  }


  public void mouseMoved() {
  }

  // 2D-interpolation
  public float Interp2D(float[][][] grid, float x, float y) {
    float Pcell;
    // Convert input (x,y) coordinates to cell coordinates
    int x0 = floor(x);
    int x1 = x0+1;
    int y0 = floor(y);
    int y1 = y0+1;

    float result=0.0f;

    // Area of each square
    Pcell = (x1-x0)*(y1-y0); 

    // Check to see if (x,y) falls outside grid
    // Otherwise bilinear interpolation
    if ( (x1 < Nx) && (y1 < Nz) ) {
      result = grid[x0][y0][ki]/Pcell*(x1-x)*(y1-y) +
        grid[x1][y0][ki]/Pcell*(x-x0)*(y1-y) +
        grid[x0][y1][ki]/Pcell*(x1-x)*(y-y0) +
        grid[x1][y1][ki]/Pcell*(x-x0)*(y-y0);
    } else {
      result = grid[x0][y0][ki];
    }
    return result;
  }

  // compute the background color image
  public void UpdateBG() {
    // loop thru the pixels of the computing screen

    // Load the pixels[] array for the device's background
    TransmissionIm.loadPixels();
    TransmissionImG.loadPixels();

    maxV = 0; 
    minV = 0; 
    maxRe = 0; 
    maxIm = 0;
    for (i=0; i<Nx; i++) { 
      for (j=0; j<Nz; j++) {        
        if (AxRe[i][j][ki]>maxRe) {
          maxRe = AxRe[i][j][ki];
        }
        if (abs(AxIm[i][j][ki])>maxIm) {
          maxIm = abs(AxIm[i][j][ki]);
        }        
        // The AxIm term changes sign with z, so the upper bound adds AlphaRe*|AxIm| and the lower
        // bound subtracts it.
        if (AlphaIm*(AxRe[i][j][ki])+AlphaRe*(abs(AxIm[i][j][ki]))>maxV) {
          maxV = AlphaIm*(AxRe[i][j][ki])+AlphaRe*(abs(AxIm[i][j][ki]));
        }
        if (AlphaIm*(AxRe[i][j][ki])-AlphaRe*(abs(AxIm[i][j][ki]))<minV) {
          minV = AlphaIm*(AxRe[i][j][ki])-AlphaRe*(abs(AxIm[i][j][ki]));
        }
      }
    }
    // normalize range
    minV /= sigmaInc;
    maxV /= sigmaInc;
    // After this, r/maxAbsV lies within [-1,1] for the map, the profiles and the colour bar.
    maxAbsV = max(abs(minV), abs(maxV));

    // zoom factors to translate pixel address to array addresses
    z0Scale = 0.999f*Nz/(height/2);
    w0Scale = 0.999f*Nx/(width/2);

    for (int x1 = 0; x1 < width; x1++) { 
      for (int y1 = 0; y1 < height; y1++) { 
        // Calculate the index for the display
        //  1D Pixel Array that move horizontally by one then down.
        int pixelIndex = x1 + y1 * width; 
        // The table covers only x,z>=0, so it is read at |x|,|z|. The signum term makes the AxIm
        // part odd in z, while the AxRe part stays even.
        r = signum((y1-height/2))*AlphaRe*Interp2D(AxIm, abs(x1-width/2)*w0Scale, abs((y1-height/2))*z0Scale);
        r += AlphaIm*Interp2D(AxRe, abs(x1-width/2)*w0Scale, abs((y1-height/2))*z0Scale);
        r /= sigmaInc;
        r /= maxAbsV;
        r *= -1;
        if (interpToggle==false) { 
          // The grey image feeds blob detection; r=0 maps to 128.
          TransmissionImG.pixels[pixelIndex] = PApplet.parseInt(128*(1+r));
          TransmissionIm.pixels[pixelIndex] = ColorF(r);
        } else { 
          // Coarse mode uses one block per mirrored node across 2*Nx-1 by 2*Nz-1. With integer
          // division, x1=0 gives xi=0, which is table column 20, and x1=225 gives xi=20, the
          // centre column 0.
          xi = floor(x1*(2*Nx-1)/width);
          yi = floor(y1*(2*Nz-1)/height);  
          r = signum((yi-(Nz-1)))*AlphaRe*AxIm[floor(abs(xi-(Nx-1)))][floor(abs(yi-(Nz-1)))][ki];
          r += AlphaIm*AxRe[floor(abs(xi-(Nx-1)))][floor(abs(yi-(Nz-1)))][ki];
          r /= sigmaInc;
          r /= maxAbsV;
          r *= -1;
          TransmissionImG.pixels[pixelIndex] = PApplet.parseInt(128*(1+r));
          TransmissionIm.pixels[pixelIndex] = ColorF(r);
        }
      }
    }
    TransmissionIm.updatePixels();// Update the display (Draw to screen)
    TransmissionImG.updatePixels();// Update the display (Draw to screen)

    // compute the pointer values at current position
    r = signum((mouseY-height/2))*AlphaRe*Interp2D(AxIm, abs(mouseX-width/2)*w0Scale, abs((mouseY-height/2))*z0Scale);
    r += AlphaIm*Interp2D(AxRe, abs(mouseX-width/2)*w0Scale, abs((mouseY-height/2))*z0Scale);
    mouseV = r/sigmaInc;
    if (interpToggle==true) { 
      TransmissionImGlr.loadPixels();
      for (int x1 = 0; x1 < 2*Nx-1; x1++) { 
        for (int y1 = 0; y1 < 2*Nz-1; y1++) { 
          // Calculate the index for the display
          //  1D Pixel Array that move horizontally by one then down.
          int pixelIndex = x1 + y1 * (2*Nx-1); 
          // One pixel per mirrored grid node (41 by 61). Blob detection uses it when interpToggle
          // is set.
          r = signum((y1-(Nz-1)))*AlphaRe*AxIm[floor(abs(x1-(Nx-1)))][floor(abs(y1-(Nz-1)))][ki];
          r += AlphaIm*AxRe[floor(abs(x1-(Nx-1)))][floor(abs(y1-(Nz-1)))][ki];
          r /= sigmaInc;
          r /= maxAbsV;
          r *= -1;
          TransmissionImGlr.pixels[pixelIndex] = PApplet.parseInt(128*(1+r));
        }
      }
      TransmissionImGlr.updatePixels();// Update the display (Draw to screen)
    }
  }// End UpdateBG

  // draw contours
  public void drawContours(int level)
    {
      EdgeVertex eA, eB;
      for (int n=0; n<theBlobDetection[level].getBlobNb(); n++)
      {
        Blob b = theBlobDetection[level].getBlob(n);
        if (b!=null)
        {
          // Edges
          stroke(level/levels, 0f, (1-level/levels), 0.5f);
          strokeWeight(1);
          for (int m=0; m<b.getEdgeNb(); m++)
          {
            eA = b.getEdgeVertexA(m);
            eB = b.getEdgeVertexB(m);
            if (eA !=null && eB !=null)
              line(
            eA.x*TransmissionImG.width, eA.y*TransmissionImG.height,
            eB.x*TransmissionImG.width, eB.y*TransmissionImG.height
              );
          }
        }
      }
    }
  
  // get contours
  public void GetContours()
    {
      UpdateBG();
      if (interpToggle==true) { 
        for (int i=0; i<levels; i++) {
          theBlobDetection[i] = new BlobDetection(TransmissionImGlr.width, TransmissionImGlr.height);
          // levels is a float, so thresholds are 0, 0.067, 0.133, 0.2 and 0.267 rather than all 0.
          theBlobDetection[i].setThreshold(i/levels/3);
          theBlobDetection[i].computeBlobs(TransmissionImGlr.pixels);
        }
      } else {
        for (int i=0; i<levels; i++) {
          theBlobDetection[i] = new BlobDetection(TransmissionImG.width, TransmissionImG.height);
          theBlobDetection[i].setThreshold(i/levels/3);
          theBlobDetection[i].computeBlobs(TransmissionImG.pixels);
        }
      }
    }
  
  // set color levels
  public int ColorF(float VC)
      {
        int C=color(0, 0, 0, 0);
        if (InvertColorToggle==false) {
          // Relies on the 0..1 colour mode set in draw. Positive VC gives red with intensity VC
          // and negative VC gives blue; 0 gives black.
          C = color(VC*HeavySide(VC), 0, -VC*HeavySide(-VC), AlphaColor);
        } else {
          // Blends pure red or blue toward white by 1-|VC|, so VC=0 is white and |VC|=1 is the
          // full colour.
          C = lerpColor(color(HeavySide(VC), 0, HeavySide(-VC), AlphaColor), color(1, 1, 1, AlphaColor), 1-abs(VC));
        }
        return C;
      }
    

  static public void main(String[] passedArgs) {
    // The sketch class name goes first so PApplet.main knows which class to launch; any passed
    // arguments follow it.
    String[] appletArgs = new String[] { "Transmission" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
  // main
}

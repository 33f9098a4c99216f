/*
 * Runs one game session on a BaseScreen. initScreen lays out a 9 by 10 cell BoardScreen near the
 * top, with a SidePanel strip and a score box on a row below it. It must run before reset, paint
 * or update, since it creates the field, the panel and the message buffer. While running, update
 * ticks the field and panel and times out the message overlay. On finish it passes the score to
 * the SaveGame screen, then either leaves or switches to state 100, where paint draws a one-off
 * results page.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen
{
   public static final int[] levelColors =
   {
      0xFFFF00,
      0xE4C700,
      0xF39300,
      0xF36A00,
      0xFF0000
   };
   public static final AlertType
      warningType = AlertType.WARNING,
      confirmType = AlertType.CONFIRMATION,
      errorType = AlertType.ERROR,
      secondaryConfirmType = AlertType.CONFIRMATION,
      tertiaryConfirmType = AlertType.CONFIRMATION;
   private BoardScreen playField;
   private SidePanel sidePanel;
   /**
    * Holds up to four lines, and only the first messageLineCount entries belong to the current
    * message.
    */
   private String[] messageLines;
   private MessageDialog2 pendingDialog;
   private boolean messageVisible;
   private int messageWidth;
   private int messageLineCount;
   private long messageStartTime;
   /**
    * Set by addScore and by resuming. paint redraws the score box only while it is set, and
    * drawScore clears it.
    */
   private boolean needsRedraw;
   private Image pauseImage;
   public int score;
   public int bonusCount;
   public int lines;
   public int cascades;
   public int longestCascade;
   public int swaps;
   public int cancelledSwaps;
   public int longestLine;
   public int noMoveBoards;
   private int panelTop;
   private int playWidth;
   private int playHeight;
   private int hudRowY;
   private int scoreWidth;
   private int scoreX;
   private int scoreY;
   private Font scoreFont;
   private Font messageFont;
   private int scoreFontHeight;
   private int messageLineHeight;
   public int combo;
   public Image softkeysImage;

   public GameScreen()
   {
      BaseScreen.keysEnabled = false;
      try
      {
         // A missing softkeys image is ignored, which leaves softkeysImage null for drawResults.
         this.softkeysImage = MainCanvas.loadImage("softkeys.png", true);
      }
      catch(Exception error)
      {
      }
   }

   public final void addScore(int points)
   {
      // The combo multiplies the award. For example, 10 points with combo 2 add 30.
      score += points * (combo + 1);
      needsRedraw = true;
   }

   /**
    * Acts only while running. If the canvas reports not initialized, it first shows the fire
    * message, vibrates for 2000 ms and plays sound 1. Either way it then finishes with state code
    * 2.
    */
   public final void handleFire()
   {
      if(this.isRunning())
      {
         if(!App.mainCanvas.initialized)
         {
            showMessage(Strings.fireMessage);
            App.mainCanvas.vibrate(2000, false);
            App.mainCanvas.playSound(1, false);
         }
         this.finish((byte)2);
      }
   }

   /**
    * Going through onUpdateStart sets needsRedraw and calls onResume on the field and panel when
    * running or paused.
    */
   public final void hideMessage()
   {
      messageVisible = false;
      onUpdateStart();
   }

   public final void showDialog(MessageDialog2 dialog)
   {
      setMessage(null, dialog);
   }

   public final void showMessage(String message)
   {
      setMessage(message, null);
   }

   private void setMessage(String message, MessageDialog2 dialog)
   {
      messageWidth = 0;
      messageLineCount = 0;
      pendingDialog = null;
      if(dialog != null)
      {
         pendingDialog = dialog;
         pendingDialog.begin();
      }
      else if(message.length() > 0)
      {
         int index;
         int lineStart = 0;
         int i = 0;
         do
         {
            // Text past the fourth line is dropped.
            if(i >= 4)
               break;
            if((index = message.indexOf('\n', lineStart)) > 0)
               messageLines[i] = message.substring(lineStart, index);
            else
               messageLines[i] = message.substring(lineStart);
            int width;
            if((width = messageFont.stringWidth(messageLines[i])) > messageWidth)
               messageWidth = width;
            // After the last line index is -1, so lineStart resets to 0, but the loop ends just
            // below before that value is used.
            lineStart = index + 1;
            messageLineCount++;
            if(index <= 0)
               break;
            i++;
         }
         while(true);
      }
      messageVisible = true;
      messageStartTime = System.currentTimeMillis();
   }

   /**
    * The box is as wide as the widest line plus 16, and as tall as the line count times the line
    * height plus 10. It is centred horizontally on the screen and vertically within the play area,
    * over a black copy offset by 4 pixels. For example, two 12-pixel lines with the widest at 60
    * give a 76 by 34 box.
    */
   private void drawMessage(Graphics g)
   {
      if(pendingDialog != null)
      {
         pendingDialog.draw(g);
         return;
      }

      int centerX = this.screenWidth / 2;
      int rectWidth = messageWidth + 16;
      int rectX = centerX - rectWidth / 2;
      int rectHeight = messageLineCount * messageLineHeight + 10;
      int rectY = panelTop + (playHeight - rectHeight) / 2;

      g.setColor(0);
      g.fillRect(rectX + 4, rectY + 4, rectWidth, rectHeight);
      g.setColor(12632256);
      g.fillRect(rectX, rectY, rectWidth, rectHeight);
      g.setColor(8913032);
      g.drawRect(rectX, rectY, rectWidth, rectHeight);

      g.setColor(136);
      int textY = rectY + 6;
      int lineY = 0;
      do
      {
         if(lineY >= messageLineCount)
            break;
         TextUtil.drawText(
            messageFont, g, messageLines[lineY],
            centerX, textY + lineY * messageLineHeight, Graphics.TOP | Graphics.HCENTER);
         lineY++;
      }
      while(true);
   }

   /**
    * Clears the bottom 15-pixel strip, shows softkeysImage shifted 280 pixels left in its left 70
    * pixels, and blacks out its right 70 pixels. It then draws the dialog image and a header
    * centred vertically above the dialog area's y. Four label and value rows follow, one smallFont
    * height apart, with values right-aligned 3 pixels inside the area's right edge.
    */
   private void drawResults(Graphics g)
   {
      int rowY = 0;

      g.setClip(0, App.mainCanvas.height - 15, App.mainCanvas.width, 15);
      g.setColor(0);
      g.fillRect(0, App.mainCanvas.height - 15, App.mainCanvas.width, 15);

      g.setClip(0, App.mainCanvas.height - 15, 70, 15);
      g.drawImage(softkeysImage, -280, App.mainCanvas.height - 15, Graphics.LEFT | Graphics.TOP);

      g.setClip(App.mainCanvas.width - 70, App.mainCanvas.height - 15, 70, 15);
      g.setColor(0);
      g.fillRect(App.mainCanvas.width - 70, App.mainCanvas.height - 15, 70, 15);

      g.setClip(0, 0, App.mainCanvas.width, App.mainCanvas.height);
      g.drawImage(DialogCanvas.getDialogImage(), 0, 0, Graphics.LEFT | Graphics.TOP);

      g.setColor(0x00FFFFFF);
      TextUtil.drawText(
         MainCanvas.titleFont, g, Strings.headerLabel, DialogCanvas.getDialogArea()[0] + 2,
         (DialogCanvas.getDialogArea()[1] - MainCanvas.titleFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      int leftX = DialogCanvas.getDialogArea()[0] + 2;
      int rightX = DialogCanvas.getDialogArea()[0] + DialogCanvas.getDialogArea()[2] - 3;
      rowY = DialogCanvas.getDialogArea()[1] + 1;

      TextUtil.drawText(
         MainCanvas.smallFont, g, Strings.scoreLabel, leftX, rowY, Graphics.LEFT | Graphics.TOP);
      TextUtil.drawText(
         MainCanvas.smallFont, g, String.valueOf(score), rightX,
         rowY, Graphics.RIGHT | Graphics.TOP);

      rowY += MainCanvas.smallFont.getHeight();
      TextUtil.drawText(
         MainCanvas.smallFont, g, Strings.linesLabel, leftX, rowY, Graphics.LEFT | Graphics.TOP);
      TextUtil.drawText(
         MainCanvas.smallFont, g, String.valueOf(lines), rightX,
         rowY, Graphics.RIGHT | Graphics.TOP);

      rowY += MainCanvas.smallFont.getHeight();
      TextUtil.drawText(
         MainCanvas.smallFont, g, Strings.cascadesLabel, leftX, rowY, Graphics.LEFT | Graphics.TOP);
      TextUtil.drawText(
         MainCanvas.smallFont, g, String.valueOf(cascades), rightX,
         rowY, Graphics.RIGHT | Graphics.TOP);

      rowY += MainCanvas.smallFont.getHeight();
      TextUtil.drawText(
         MainCanvas.smallFont, g, Strings.longestCascadeLabel, leftX, rowY, Graphics.LEFT | Graphics.TOP);
      TextUtil.drawText(
         MainCanvas.smallFont, g, String.valueOf(longestCascade), rightX,
         rowY, Graphics.RIGHT | Graphics.TOP);

      // This final advance of rowY is not used.
      rowY += MainCanvas.smallFont.getHeight();
   }

   /**
    * As an example, take a 176 by 208 screen, 16-pixel cells and a 12-pixel font. The field is 144
    * by 160 at x 16, y 2, ending at 162. The 46 pixels below hold a row max(12, 7) = 12 tall at
    * 162 + 17 = 179, which gives scoreY 179 and a 5-pixel HUD strip at 182. The score box is as
    * wide as seven zeros and ends 2 pixels from the right edge.
    */
   public final void initScreen()
      throws IOException
   {
      super.initScreen();
      App.mainCanvas.loadSounds();
      setBounds(0, 0, this.screenWidth, this.getScreenHeight());

      // This buffer must exist before reset, whose setMessage writes into it.
      messageLines = new String[4];

      scoreFont = MainCanvas.smallFont;
      scoreFontHeight = scoreFont.getHeight();
      scoreWidth = scoreFont.stringWidth("0000000");

      messageFont = MainCanvas.boldFont;
      messageLineHeight = messageFont.getHeight();

      final int cellSize = Layout.getCellSize();
      playWidth = cellSize * 9;
      playHeight = cellSize * 10;

      int safeAreaHeight = screenHeight;
      int left = (screenWidth - playWidth) / 2;
      int top = panelTop = 2;
      int scoreRight = screenWidth - scoreWidth - 5;
      scoreX = scoreRight + 2 + 1;
      int contentBottom = panelTop + playHeight;
      int bottomAreaHeight = safeAreaHeight - contentBottom;
      int rowHeight = Math.max(scoreFontHeight, 7);
      int rowTop = contentBottom + (bottomAreaHeight - rowHeight) / 2;
      scoreY = rowTop + (rowHeight - scoreFontHeight) / 2;
      hudRowY = rowTop + (rowHeight - 5) / 2;

      // The panel is built first because the BoardScreen constructor receives it.
      sidePanel = new SidePanel(this);
      sidePanel.setArea(2, hudRowY, scoreRight, 5);
      sidePanel.loadResources();

      playField = new BoardScreen(this, sidePanel, cellSize);
      playField.setArea(left, top, playWidth, playHeight);
      playField.init();

      pauseImage = MainCanvas.loadImage("pause.png", true);
      MainCanvas.loadImage("exit.png", true);
   }

   /**
    * Zeroes the score and the counters but leaves combo as it is. It then resets the field and
    * panel and queues the reset message before the base reset.
    */
   public final void reset(byte diff)
   {
      score = lines = bonusCount = cascades = longestCascade = swaps = cancelledSwaps = longestLine = noMoveBoards = 0;
      playField.reset();
      sidePanel.reset();
      setMessage(Strings.resetMessage, null);
      super.reset(diff);
   }

   public final void setState(byte newState, boolean flush)
   {
      super.setState(newState, flush);
   }

   public final void onUpdateStart()
   {
      super.onUpdateStart();

      if(this.isRunning() || this.isPaused())
      {
         needsRedraw = true;
         playField.onResume();
         sidePanel.onResume();
      }
   }

   public final void paint(Graphics g)
   {
      if(this.repaintAll)
         super.paint(g);

      if(this.isRunning() || this.isPaused())
      {
         // A full repaint blacks out the screen and puts the pause image in the bottom-left
         // corner, once per repaintAll request.
         if(this.repaintAll)
         {
            g.setColor(0x00000000);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(pauseImage, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            this.repaintAll = false;
         }

         if(needsRedraw)
            drawScore(g);

         // The field and panel are drawn on every paint, and the overlay is drawn last so it sits
         // above them.
         playField.paint(g);
         sidePanel.draw(g);

         if(messageVisible)
            drawMessage(g);

      }
      else if(this.state == 100 && this.repaintAll)
      {
         drawResults(g);
         this.repaintAll = false;
      }
   }

   /**
    * Clears the box first so a shorter score leaves no old digits, then right-aligns the number at
    * scoreX + scoreWidth.
    */
   private void drawScore(Graphics g)
   {
      g.setColor(0);
      g.fillRect(scoreX, scoreY, scoreWidth, scoreFontHeight);
      g.setColor(16777215);
      TextUtil.drawText(
         scoreFont, g, Integer.toString(score), scoreX + scoreWidth, scoreY, Graphics.RIGHT | Graphics.TOP);
      needsRedraw = false;
   }

   public final void update(long time)
   {
      super.update(time);
      if(this.isRunning())
      {
         if(messageVisible)
         {
            // A dialog closes once it reports finished, and a plain message closes after more than
            // 2000 ms.
            if(pendingDialog != null)
            {
               pendingDialog.update(time);
               if(pendingDialog.isFinished())
                  hideMessage();
            }
            else
            {
               if(time - messageStartTime > 2000L)
                  hideMessage();
            }
         }
         playField.tick(time);
         sidePanel.update(time);
      }
      else if(this.isFinished())
      {
         ((SaveGame)(App.mainCanvas.getScreen((byte)1))).checkHighScore(score);
         // An initialized canvas goes straight back; otherwise the results page in state 100 is
         // shown.
         if(App.mainCanvas.initialized)
            BaseScreen.goBack();
         else
            this.changeState((byte)100);
      }
   }

   /**
    * In state 100 the soft keys -6 and -7 return at once, and other keys skip the base handler.
    * The board receives keys only while running.
    */
   public final void keyPressed(int keyCode)
   {
      if(this.state == 100)
      {
         if(keyCode == -7)
         {
            return;
         }
         else if(keyCode == -6)
            return;
      }
      else
         super.keyPressed(keyCode);

      if(this.isRunning())
         playField.handleKey(keyCode);
   }

   /**
    * In the results state, any command leaves the screen after the base handling.
    */
   public final void commandAction(Command command, Displayable displayable)
   {
      super.commandAction(command, displayable);
      if(this.state == 100)
         BaseScreen.goBack();
   }

   /**
    * Show and hide events reach the field and panel after the base class handles them.
    */
   public final void onShow(boolean first, long time)
   {
      super.onShow(first, time);
      playField.onAnimate(first, time);
      sidePanel.onAnimate(first, time);
   }

   public final void onHide(long time)
   {
      super.onHide(time);
      playField.onIdle(time);
      sidePanel.onIdle(time);
   }
}

/*
 * Draws a boxed text whose content is a template with {token} or {token.style} placeholders filled
 * from navigation, track and app state. draw stores the clip size in static fields, expands the
 * template through resolveToken and the format helpers, picks a VectorFont or a device Font from
 * format, places the text from anchor and x/y, then calls the next overlay in the chain. Time
 * tokens read static calendars that only updateTimes refreshes, so it has to run before draw for
 * current values. A placeholder that yields null hides the whole text for that draw, but the
 * chained overlay is still drawn.
 */
package com.evsator.render;

import util.math.fixed.FixedMath;

import com.evsator.config.AppConfig;
import com.evsator.config.NavController;
import com.evsator.geo.GeoPoint;
import com.evsator.routing.CalcProgress;
import com.evsator.tiles.ConfigStore;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextOverlay
  implements Overlay
{
  /**
   * Only a value starting with lowercase "sys:" selects a device font, so this default goes to
   * VectorFont.
   */
  public String format = "System:small";
  /**
   * An empty template draws nothing of its own; only the chained overlay is drawn.
   */
  public String text = "";
  public int color;
  public int backColor;
  public int borderColor;
  /**
   * x and y are percentages of the clip size unless the matching fixed flag is set.
   */
  public int x;
  public int y;

  // flag bit 1 / 2: x / y is absolute instead of a percentage of the clip size
  public final void setXFixed(boolean fixed) { this.flags |= (fixed ? 1 : 0);
  }
  public final void setYFixed(boolean fixed) { this.flags |= (fixed ? 2 : 0); }

  /**
   * A percentage uses the clip width from the most recent draw of any TextOverlay. For example,
   * x 50 with a clip width of 240 gives 120.
   */
  private int getX()
  {
    return (this.flags & 0x1) > 0 ? this.x : clipWidth * this.x / 100;
  }

  /**
   * Same as getX with bit 2 and clipHeight, so y 10 on a clip height of 320 gives 32.
   */
  private int getY() { return (this.flags & 0x2) > 0 ? this.y : clipHeight * this.y / 100; } 
  /**
   * cornerRadius, borderWidth and shadow are passed unchanged to ConfigStore.drawBox.
   */
  public short cornerRadius;
  public short borderWidth;
  /**
   * MIDP Graphics anchor bits, used for positioning and, with a device font, by drawString itself.
   */
  public int anchor;
  public short shadow;
  private Overlay next;
  private int flags = 0;

  public final void setNext(Overlay next) {
    this.next = next;
  }

  /**
   * These calendars are static, so every instance formats from the same values.
   */
  private static Calendar nowCalendar = Calendar.getInstance();
  private static Calendar elapsedCalendar = Calendar.getInstance();
  private static Calendar arrivalCalendar = Calendar.getInstance();

  /**
   * Scratch calendar reused by each formatClock call.
   */
  private static Calendar tmpCalendar = Calendar.getInstance();

  public static void updateTimes(NavController nav) {
    // One timestamp feeds both the current and arrival calendars so they agree.
    long now = System.currentTimeMillis();
    nowCalendar.setTime(new Date(now));
    // The date fields are left unchanged.
    elapsedCalendar.set(Calendar.HOUR_OF_DAY, 0);
    // Hour and second are zeroed so only the minute value set next remains in the time fields.
    elapsedCalendar.set(Calendar.SECOND, 0);
    // Treats timeLeft as seconds. For example, 600 sets the minute field to 10.
    elapsedCalendar.set(Calendar.MINUTE, (int)(nav.timeLeft / 60L));
    arrivalCalendar.setTime(new Date(now));
    // The minute value can exceed 59; at 14:50 with timeLeft 1200 it is set to 70.
    arrivalCalendar.set(Calendar.MINUTE, (int)(nowCalendar.get(Calendar.MINUTE) + nav.timeLeft / 60L));
  }

  /**
   * The value is read as an instant through Date, so track times are shown as clock fields.
   */
  private static String formatClock(long millis, String style) {
    tmpCalendar.setTime(new Date(millis));
    return formatCalendar(tmpCalendar, style);
  }

  /**
   * HOUR is the 12-hour and HOUR_OF_DAY the 24-hour field, so at 14:05 "h" gives
   * "2" and "hd" gives "14".
   */
  private static String formatCalendar(Calendar calendar, String style)
  {
    if (style.equals("h"))
      return new StringBuffer().append(calendar.get(Calendar.HOUR)).toString();
    if (style.equals("hd"))
      return new StringBuffer().append(calendar.get(Calendar.HOUR_OF_DAY)).toString();
    if (style.equals("m"))
      return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.MINUTE))).toString();
    // Joins the 12-hour field and the zeroPad minute with a colon; an unmatched style gives "".
    if (style.equals("h:m")) {
      return new StringBuffer().append(calendar.get(Calendar.HOUR)).append(":").append(ConfigStore.zeroPad(calendar.get(Calendar.MINUTE))).toString();
    }
    return "";
  }

  private static String formatSpeed(long speed, String style) {
    // Divides the raw value by 100 in fixed point before the km/h styles are applied.
    return formatKmh(FixedMath.divide(FixedMath.toFixed(speed), FixedMath.toFixed(100L)), style);
  }

  private static String formatKmh(long speed, String style)
  {
    if (style.equals("pkmh"))
    {
      // For a product whose integer part is 12345, pkmh gives 12345 / 100 / 10 = 12 and phmf gives
      // 123 % 10 = 3.
      return new StringBuffer().append(FixedMath.toInt(FixedMath.multiply(speed, 
        FixedMath.toFixed(3600L))) / 100L / 10L).toString();
    }if (style.equals("phmf"))
    {
      return new StringBuffer().append(
        FixedMath.toInt(FixedMath.multiply(speed, 
        FixedMath.toFixed(3600L))) / 100L % 10L).toString();
    }if (style.equals("default"))
    {
      return new StringBuffer().append(ConfigStore.speedText(speed)).toString();
    }
    return "";
  }

  private static String formatDistance(long distance, String style) {
    if (style.equals("default"))
      return ConfigStore.distanceText(distance);
    if (style.equals("default2"))
      return ConfigStore.distanceTextAlt(distance);
    // pkm and pm split at 1000 with no padding, so 12345 gives "12" and "345", and 12045 gives
    // "12" and "45".
    if (style.equals("pkm"))
      return new StringBuffer().append(distance / 1000L).toString();
    if (style.equals("pm"))
      return new StringBuffer().append(distance % 1000L).toString();
    if (style.equals("m")) {
      return new StringBuffer().append(distance).toString();
    }
    return "";
  }

  /**
   * Subtracts one half, converts the result to an int with FixedMath.toInt, and turns it
   * back into fixed point.
   */
  private static long wholePart(long value)
  {
    return FixedMath.toFixed(FixedMath.toInt(FixedMath.subtract(value, 
      half)));
  }

  private static String formatCoordFraction(long value)
  {
    // Returns the part of value above wholePart(value). Its formatted text is used from the
    // third character on.
    return FixedMath.format(FixedMath.subtract(value, wholePart(value))).substring(2);
  }

  /**
   * An unknown style returns null, which makes expandTemplate hide the whole text.
   */
  private static String formatBoolean(boolean value, String style) {
    if (style.equals("text"))
      return value ? "true" : "false";
    if (style.equals("bin"))
      return value ? "1" : "0";
    return null;
  }

  private static String formatHeading(int degrees, String style)
  {
    if (style.equals("deg")) {
      return new StringBuffer().append(degrees).toString();
    }
    // eight 45-degree sectors, the first centred on north
    int limit = 22;
    int sector = 0;
    while (degrees > limit) {
      limit += 45;
      sector++;
    }

    // Degrees above 337 reach sector 8 and wrap back to north.
    if (sector == 8) {
      sector = 0;
    }
    if (style.equals("08"))
      return new StringBuffer().append(sector).toString();
    if (style.equals("dir"))
      switch (sector) { case 0:
        return "N";
      case 1:
        return "NE";
      case 2:
        return "E";
      case 3:
        return "SE";
      case 4:
        return "S";
      case 5:
        return "SW";
      case 6:
        return "W";
      case 7:
        return "NW";
      }
    return null;
  }

  /**
   * Returns null when a value is unavailable, which hides the text, and "" for tokens it does not
   * know.
   */
  private static String resolveToken(String token, NavController nav, String style) {
    if (token.equals("GPGSV")) {
      String sentence = nav.getGsvSentence();
      // Any style other than "full" returns null.
      return style.equals("full") ? sentence : null;
    }
    if (token.equals("curspd"))
      return formatKmh(nav.getRootScreen().speed, style);
    if (token.equals("streetname"))
    {
      // A null or empty street name skips the else branch and reaches the final return of "", so
      // the placeholder vanishes but the text still shows.
      if ((nav.getRootScreen().streetName != null) && (nav.getRootScreen().streetName.length() > 0)) {
        return nav.getRootScreen().streetName;
      }
    }
    else {
      if (token.equals("curtime"))
        return formatCalendar(nowCalendar, style);
      if (token.equals("curdate"))
      {
        Calendar calendar = nowCalendar;
        // Each date style is matched exactly; an unknown style gives "".
        if (style.equals("yy"))
          return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.YEAR))).toString();
        // Calendar months start at 0, hence the + 1.
        if (style.equals("mm"))
          return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.MONTH) + 1)).toString();
        if (style.equals("dd"))
          return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.DAY_OF_MONTH))).toString();
        if (style.equals("dd-mm-yy")) {
          return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.DAY_OF_MONTH))).append("-").
            append(ConfigStore.zeroPad(calendar.get(Calendar.MONTH) + 1)).append("-").
            append(ConfigStore.zeroPad(calendar.get(Calendar.YEAR))).toString();
        }
        if (style.equals("mm-dd-yy")) {
          return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.MONTH) + 1)).append("-").
            append(ConfigStore.zeroPad(calendar.get(Calendar.DAY_OF_MONTH))).append("-").
            append(ConfigStore.zeroPad(calendar.get(Calendar.YEAR))).toString();
        }
        if (style.equals("ddmmyy")) {
          return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.DAY_OF_MONTH))).
            append(ConfigStore.zeroPad(calendar.get(Calendar.MONTH) + 1)).
            append(ConfigStore.zeroPad(calendar.get(Calendar.YEAR))).toString();
        }
        if (style.equals("mmddyy")) {
          return new StringBuffer().append(ConfigStore.zeroPad(calendar.get(Calendar.MONTH) + 1)).
            append(ConfigStore.zeroPad(calendar.get(Calendar.DAY_OF_MONTH))).
            append(ConfigStore.zeroPad(calendar.get(Calendar.YEAR))).toString();
        }
        return "";
      }
      if (token.equals("arrtime"))
        return nav.routeEndpoint == null ? null : formatCalendar(arrivalCalendar, style);
      if (token.equals("elaptime"))
        return nav.routeEndpoint == null ? null : formatCalendar(elapsedCalendar, style);
      if (token.equals("actiondist"))
      {
        if (nav.routeEndpoint == null)
          return null;
        // Shown only while distance remains; at zero the placeholder hides the text.
        if (nav.distanceLeft > 0L) {
          return formatDistance(nav.actionDistance, style);
        }
        return null;
      }
      if (token.equals("actiontype")) {
        if (nav.routeEndpoint == null) {
          return null;
        }
        // -1 stands for no action type and is kept unless origin, routeMap and router are all
        // present.
        int type = -1;
        if ((nav.origin != null) && (nav.routeMap != null) && 
          (nav.origin.router != null)) {
          type = nav.origin.router.actionFor(nav.routeMap).type;
        }
        if (type >= 0) {
          return new StringBuffer().append(type).toString();
        }
        return null;
      }if (token.equals("gpsstatus"))
        return new StringBuffer().append(nav.lastState).toString();
      if (token.equals("satcount"))
        return new StringBuffer().append(nav.getSatellites()).toString();
      if (token.equals("destdist")) {
        if (nav.routeEndpoint == null)
          return null;
        if (nav.distanceLeft > 0L) {
          return formatDistance(nav.distanceLeft, style);
        }
        return null;
      }
      if (token.equals("linedist")) {
        if (nav.routeEndpoint == null)
          return null;
        if (nav.distanceLeft > 0L) {
          return formatDistance(nav.routeEndpoint.distanceTo(nav.lastLocation), style);
        }
        return null;
      }if (token.equals("heading"))
      {
        return formatHeading(ConfigStore.normalizeAngle(90 - nav.tiltAngle), style);
      }if (token.equals("destheading"))
      {
        if (nav.routeEndpoint == null)
          return null;
        if (nav.lastLocation == null) {
          return null;
        }
        // Needs both a route endpoint and a last location before computing the bearing.
        return formatHeading(ConfigStore.normalizeAngle(270 - nav.routeEndpoint.bearingTo(nav.lastLocation)), style);
      }if (token.equals("alt"))
        return formatDistance(nav.altitude, style);
      if (token.equals("avgtrkspd"))
      {
        // Every track token returns null while no track is loaded.
        return nav.loadedTrack != null ? formatSpeed(nav.loadedTrack.averageTrackSpeed(), style) : null;
      }
      if (token.equals("maxpd"))
      {
        return nav.loadedTrack != null ? formatSpeed(nav.loadedTrack.maxSpeed(), style) : null;
      }
      if (token.equals("avgtrpspd"))
      {
        return nav.loadedTrack != null ? formatSpeed(nav.loadedTrack.averageTripSpeed(), style) : null;
      }
      if (token.equals("trkdst"))
      {
        return nav.loadedTrack != null ? formatDistance(nav.loadedTrack.trackDistance(), style) : null;
      }
      if (token.equals("trpdst"))
      {
        return nav.loadedTrack != null ? formatDistance(nav.loadedTrack.tripDistance(), style) : null;
      }
      if (token.equals("trktime"))
      {
        return nav.loadedTrack != null ? formatClock(nav.loadedTrack.trackTime(), style) : null;
      }
      if (token.equals("trptime"))
      {
        return nav.loadedTrack != null ? formatClock(nav.loadedTrack.tripTime(), style) : null;
      }
      if (token.equals("maxspd"))
      {
        return nav.loadedTrack != null ? formatSpeed(nav.loadedTrack.maxSpeed(), style) : null;
      }
      if (token.equals("maxalt"))
      {
        return nav.loadedTrack != null ? formatDistance(nav.loadedTrack.maxAltitude(), style) : null;
      }
      if (token.equals("minalt"))
      {
        return nav.loadedTrack != null ? formatDistance(nav.loadedTrack.minAltitude(), style) : null;
      }
      if (token.equals("minalt"))
      {
        return nav.loadedTrack != null ? formatDistance(nav.loadedTrack.minAltitude(), style) : null;
      }
      if (token.equals("climb"))
      {
        return nav.loadedTrack != null ? formatDistance(nav.loadedTrack.climb(), style) : null;
      }
      if (token.equals("descent"))
      {
        return nav.loadedTrack != null ? formatDistance(nav.loadedTrack.descent(), style) : null;
      }
      if (token.equals("pos"))
      {
        return nav.lastLocation != null ? formatPosition(nav.lastLocation, style) : null;
      }
      if (token.equals("memf"))
      {
        // Runs a collection before reading free memory, on every draw that shows this token.
        System.gc();
        return new StringBuffer().append(Runtime.getRuntime().freeMemory()).toString();
      }if (token.equals("memt"))
      {
        return new StringBuffer().append(Runtime.getRuntime().totalMemory()).toString();
      }if (token.equals("calcoutofmemrestart"))
        return new StringBuffer().append(AppConfig.calcOutOfMemoryRestarts).toString();
      if (token.equals("recalc"))
        return new StringBuffer().append(AppConfig.recalcCount).toString();
      if (token.equals("failedrecalc"))
        return new StringBuffer().append(AppConfig.failedRecalcCount).toString();
      if (token.equals("maxsessionspeed"))
        return formatKmh(AppConfig.maxSessionSpeed, style);
      if (token.equals("calcprogress"))
      {
        CalcProgress progress = CalcProgress.getInstance();
        // Only progress state 1 gives a value; any other state returns null and hides the text.
        if (progress.getState() == 1)
          return formatPercent(progress.getPercent(), style);
        return null;
      }if (token.equals("fullscreen"))
        return formatBoolean(AppConfig.fullScreen, style);
      if (token.equals("tracing"))
        return formatBoolean(NavController.isLoggingEnabled(), style);
      // rootdir, vdop and hdop ignore the style.
      if (token.equals("rootdir"))
        return AppConfig.rootPath;
      if (token.equals("vdop"))
        return FixedMath.format(nav.vdop);
      if (token.equals("hdop"))
        return FixedMath.format(nav.hdop);
      if (token.equals("maxsessionspeed")) {
        return formatKmh(AppConfig.maxSessionSpeed, style);
      }
    }

    // Reached by unknown tokens and by an empty street name; "" removes the placeholder but keeps
    // the rest.
    return "";
  }

  /**
   * lons and lats give the full coordinate, deg the whole part, f the fraction digits; a null
   * point or unknown style returns null.
   */
  private static String formatPosition(GeoPoint point, String style) { if (point != null) {
      if (style.equals("lons"))
        return FixedMath.format(point.getLongitude());
      if (style.equals("londeg"))
        return new StringBuffer().append(FixedMath.toInt(wholePart(point.getLongitude()))).toString();
      if (style.equals("lonf"))
        return formatCoordFraction(point.getLongitude());
      if (style.equals("lats"))
        return FixedMath.format(point.getLatitude());
      if (style.equals("latdeg"))
        return new StringBuffer().append(FixedMath.toInt(wholePart(point.getLatitude()))).toString();
      if (style.equals("latf")) {
        return formatCoordFraction(point.getLatitude());
      }
    }
    return null;
  }

  // replaces every {name} or {name.style} placeholder; null if any value is unavailable
  public static String expandTemplate(String template, NavController nav)
  {
    int open = template.indexOf("{");
    int copied = 0;
    String result = "";
    String token = "";

    while (open >= 0) {
      int close = template.indexOf("}", open);
      // A "{" with no later "}" is left in place and later copied with the literal text.
      if (close > 0) {
        if (copied < open) {
          result = new StringBuffer(result).append(template.substring(copied, open)).toString();
        }
        copied = close + 1;
        token = template.substring(open + 1, close);
        String style = "";
        // Splits at the first dot, so "pos.lonf" gives token "pos" and style "lonf". Without a dot
        // the style is "", which makes style-dependent tokens such as heading return null.
        int dot = token.indexOf(".");
        if (dot >= 0) {
          style = token.substring(dot + 1);
          token = token.substring(0, dot);
        }
        String value = resolveToken(token, nav, style);
        // One unavailable value drops the whole text. For example, "{destdist.pkm} km" with 12345
        // left on a route gives "12 km", but gives null with no route.
        if (value == null)
          return null;
        result = new StringBuffer(result).append(value).toString();
      }
      // The search restarts one past the last "{" found.
      open = template.indexOf("{", open + 1);
    }

    if (copied < template.length()) {
      result = new StringBuffer(result).append(template.substring(copied)).toString();
    }
    return result;
  }

  public final void draw(Graphics graphics, NavController nav) {
    // Stored in statics read by getX and getY, so the last draw of any instance sets the
    // percentage base.
    clipHeight = graphics.getClipHeight();
    clipWidth = graphics.getClipWidth();
    VectorFont font = null;
    int back = this.backColor;
    int border = this.borderColor;
    String value;
    // Nothing of this overlay is drawn when the template expands to null or empty.
    if ((value = expandTemplate(this.text, nav)) != null && value.length() != 0) {
      int useVectorFont = 1;
      if (this.format.startsWith("sys:")) {
        useVectorFont = 0;
      }
      int textHeight;
      int textWidth;
      int x;
      if (useVectorFont != 0)
      {
        // A new VectorFont is built from format on each draw.
        font = new VectorFont(this.format);
        textHeight = font.getHeight();
        textWidth = font.stringWidth(value);
      } else {
        // "sys:" followed by face, style and size letters
        int face = Font.FACE_SYSTEM;
        // The device font path needs at least two letters after "sys:", and the size letter is
        // optional. Unknown letters keep FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM.
        switch (this.format.charAt(4))
        {
        case 'M':
          face = Font.FACE_MONOSPACE;
          break;
        case 'P':
          face = Font.FACE_PROPORTIONAL;
          break;
        case 'S':
          face = Font.FACE_SYSTEM;
        }

        int fontStyle = Font.STYLE_PLAIN;
        switch (this.format.charAt(5))
        {
        case 'B':
          fontStyle = Font.STYLE_BOLD;
          break;
        case 'I':
          fontStyle = Font.STYLE_ITALIC;
          break;
        case 'P':
          fontStyle = Font.STYLE_PLAIN;
          break;
        case 'U':
          fontStyle = Font.STYLE_UNDERLINED;
        }

        int size = Font.SIZE_MEDIUM;
        // The size letter is optional; a missing one falls back to a blank and medium size.
        switch (this.format.length() > 6 ? this.format.charAt(6) : ' ')
        {
        case 'L':
          size = Font.SIZE_LARGE;
          break;
        case 'M':
          size = Font.SIZE_MEDIUM;
          break;
        case 'S':
          size = Font.SIZE_SMALL;
        }

        Font systemFont = Font.getFont(face, fontStyle, size);
        graphics.setFont(systemFont);
        textHeight = systemFont.getHeight();
        textWidth = systemFont.stringWidth(value);
      }
      // Anchor bits follow MIDP Graphics. Anything else centres. For example, a centred width of
      // 40 at x 120 starts at 100.
      if ((this.anchor & Graphics.LEFT) > 0) {
        x = getX();
      }
      else if ((this.anchor & Graphics.RIGHT) > 0) {
        x = getX() - textWidth;
      }
      else {
        x = getX() - textWidth / 2;
      }
      // TOP uses y, BOTTOM subtracts the full height, anything else centres; height 20 at y 100
      // centred starts at 90.
      int y = (this.anchor & Graphics.TOP) > 0 ? getY() : (this.anchor & Graphics.BOTTOM) > 0 ? getY() - textHeight : getY() - 
        textHeight / 2;
      // For text at x 100, y 50, 40 wide and 16 high, drawBox gets 119, 49, 48 and 20.
      ConfigStore.drawBox(graphics, x + textWidth / 2 - 1, y - 1, textWidth + 8, textHeight + 4, back, border, this.borderWidth, this.shadow, this.cornerRadius);
      graphics.setColor(this.color);
      if (useVectorFont != 0) {
        font.setColor(this.color);
        // The vector font draws at the computed left and top, two pixels lower.
        font.drawString(graphics, value, x, y + 2);
      } else {
        // Uses the raw getX and getY with the anchor, so MIDP aligns the device text rather than
        // the computed x and y.
        graphics.drawString(value, getX(), getY(), this.anchor);
      }

    }

    // The chain continues even when this overlay drew nothing.
    if (this.next != null)
      this.next.draw(graphics, nav);
  }

  /**
   * For percent 47, "p" gives 47, "pd10" gives 7 and "pd20" gives 2; an unknown style gives the
   * full value.
   */
  private static String formatPercent(int percent, String style)
  {
    if (style.equals("p"))
      return new StringBuffer().append(percent).toString();
    if (style.equals("pd10"))
      return new StringBuffer().append(percent % 10).toString();
    if (style.equals("pd20"))
      return new StringBuffer().append(percent % 5).toString();
    return new StringBuffer().append(percent).toString();
  }

  /**
   * One half in fixed point, used by wholePart.
   */
  private static final long half = FixedMath.divide(FixedMath.toFixed(1L), FixedMath.toFixed(2L));
  /**
   * Both stay 0 until the first draw, so percentage positions computed before then come out as 0.
   */
  private static int clipHeight;
  private static int clipWidth;
}

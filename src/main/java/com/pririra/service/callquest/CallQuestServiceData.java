/*
 * Holds one quest record as plain fields and moves it between Android components through the
 * Parcelable contract. The Parcel constructor and writeToParcel handle the same fields in the same
 * order, with rank as the only int and flags as the only byte, so both must change together or
 * every later field is read from the wrong slot. Most accessors are direct getters and setters.
 * The numeric getters parse text fields and clamp negative results to zero. parseFlags packs a
 * list of names into the flag byte, and getImageUrl adds a base prefix to relative image values on
 * each read.
 */
package com.pririra.service.callquest;

import android.os.Parcel;
import android.os.Parcelable;

import app.callflow.AppConstants;
import app.callflow.CallQuestServiceDataCreator;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;

import java.util.Arrays;
import java.util.List;

public class CallQuestServiceData implements Parcelable {

  /**
   * Android rebuilds instances from a Parcel through this static field, which the Parcelable
   * contract requires to be named CREATOR.
   */
  public static final Parcelable.Creator<CallQuestServiceData> CREATOR = new CallQuestServiceDataCreator();

  public String questId = null;
  public String questName = null;

  /**
   * Starts at the base flag value. parseFlags later replaces it as a whole rather than adding to
   * it.
   */
  public byte flags = AppConstants.FLAG_BASE;
  public String premiumFlag = null;
  public String durationStr = null;
  public String countText = null;
  public String limitText = null;

  public String imageUrl = null;
  public String thumbnailUrl = null;

  public String category = null;
  public String description = null;
  public String subtitle = null;
  public String author = null;
  public String location = null;
  public String startTime = null;

  /**
   * These fields start as empty strings while most others start as null. Only setTicket turns a
   * null argument into an empty string. The other setters and readString can still leave these
   * fields null.
   */
  public String ticket = "";
  public String reward = "";
  public String summary = "";
  public String bonus = "";
  public String hint = "";

  public String notes = "";
  public String region = "";
  public String tag = "";
  public String progress = "";
  public String owner = "";

  public String targetUrl = null;
  public String iconUrl = null;
  public String shareUrl = null;
  public String address = null;
  public String title = null;
  public String contact = null;
  public String phone = null;
  public String email = null;
  public String website = null;
  public String lastUpdate = null;
  /**
   * Stays -1 until setRank is called or a Parcel supplies a value.
   */
  public int rank = -1;
  public String difficulty = null;
  public String note = null;
  public String comment = null;
  public String extra = null;
  public String payload = null;
  public String footer = null;

  private static final boolean ENABLE_DEBUG_LOG = false;

  private static final String RESERVED_FIRST = StringDecoder.decode("");
  private static final String RESERVED_SECOND = StringDecoder.decode("");
  private static final String RESERVED_THIRD = StringDecoder.decode("");
  private static final String RESERVED_FOURTH = StringDecoder.decode("");

  private static final String RESERVED_FIFTH = StringDecoder.decode("");
  private static final String RESERVED_SIXTH = StringDecoder.decode("");

  public static final int STATUS_OPEN = 0;
  private static final int STATUS_PENDING = 0;
  private static final int STATUS_CLOSED = 0;

  public static final int MODE_SOLO = 1;
  public static final int MODE_TWO_PLAYER = 2;
  public static final int MODE_TEAM = 3;

  private static final int FLAG_NONE = 0;

  /**
   * Leaves every field at its declared default, so callers fill the record through the setters.
   */
  public CallQuestServiceData() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. A Parcel has no field names,
   * so adding, removing or reordering a read here without the matching write misaligns every field
   * after it.
   */
  public CallQuestServiceData(Parcel in) {
    questId = in.readString();
    questName = in.readString();
    // The one byte in the stream. It must stay in the third position, between questName and
    // premiumFlag, on both sides.
    flags = in.readByte();
    premiumFlag = in.readString();
    durationStr = in.readString();
    countText = in.readString();
    limitText = in.readString();
    imageUrl = in.readString();
    thumbnailUrl = in.readString();
    category = in.readString();
    description = in.readString();
    subtitle = in.readString();
    author = in.readString();
    location = in.readString();
    startTime = in.readString();
    ticket = in.readString();
    reward = in.readString();
    summary = in.readString();
    bonus = in.readString();
    hint = in.readString();
    notes = in.readString();
    region = in.readString();
    tag = in.readString();
    progress = in.readString();
    owner = in.readString();
    targetUrl = in.readString();
    iconUrl = in.readString();
    shareUrl = in.readString();
    address = in.readString();
    title = in.readString();
    contact = in.readString();
    phone = in.readString();
    email = in.readString();
    website = in.readString();
    lastUpdate = in.readString();
    // The one int in the stream, placed between lastUpdate and difficulty, matching writeInt on
    // the write side.
    rank = in.readInt();
    difficulty = in.readString();
    note = in.readString();
    comment = in.readString();
    extra = in.readString();
    payload = in.readString();
    footer = in.readString();
  }

  /**
   * Returns 0 because the record holds only strings and primitives and no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The int parameter is named flags and hides the field, so the field is written through
   * this.flags. A bare flags would write the parcel flags instead.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(questId);
    dest.writeString(questName);
    dest.writeByte(this.flags);
    dest.writeString(premiumFlag);
    dest.writeString(durationStr);
    dest.writeString(countText);
    dest.writeString(limitText);
    dest.writeString(imageUrl);
    dest.writeString(thumbnailUrl);
    dest.writeString(category);
    dest.writeString(description);
    dest.writeString(subtitle);
    dest.writeString(author);
    dest.writeString(location);
    dest.writeString(startTime);
    dest.writeString(ticket);
    dest.writeString(reward);
    dest.writeString(summary);
    dest.writeString(bonus);
    dest.writeString(hint);
    dest.writeString(notes);
    dest.writeString(region);
    dest.writeString(tag);
    dest.writeString(progress);
    dest.writeString(owner);
    dest.writeString(targetUrl);
    dest.writeString(iconUrl);
    dest.writeString(shareUrl);
    dest.writeString(address);
    dest.writeString(title);
    dest.writeString(contact);
    dest.writeString(phone);
    dest.writeString(email);
    dest.writeString(website);
    dest.writeString(lastUpdate);
    // Must stay at the same position as readInt in the Parcel constructor.
    dest.writeInt(rank);
    dest.writeString(difficulty);
    dest.writeString(note);
    dest.writeString(comment);
    dest.writeString(extra);
    dest.writeString(payload);
    dest.writeString(footer);
  }

  public void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }

  /**
   * Returns 0 for a null or empty durationStr. Otherwise it parses the text and replaces any
   * result below zero with 0, so a parsed 120 returns 120 and a parsed -1 or -5 returns 0.
   */
  public int getDuration() {
    if (StringUtil.isEmpty(this.durationStr)) {
      return 0;
    }

    // Whatever parseInt returns for text it cannot read passes through the same check, so only a
    // negative value is mapped to 0.
    int duration = StringUtil.parseInt(this.durationStr);
    return (duration > -1) ? duration : 0;
  }

  /**
   * Turns null into an empty string, so getTicket never returns null after this setter runs.
   */
  public void setTicket(String ticket) {
    if (ticket == null) {
      this.ticket = "";
    } else {
      this.ticket = ticket;
    }
  }

  /**
   * Unlike getThumbnailUrl and getIconUrl, this runs the stored value through withBasePath on
   * every call. The stored imageUrl itself is never changed.
   */
  public String getImageUrl() {
    return withBasePath(this.imageUrl);
  }

  /**
   * Same steps as getDuration, applied to limitText: empty gives 0, and a negative parsed value is
   * clamped to 0.
   */
  public int getLimit() {
    if (StringUtil.isEmpty(this.limitText)) {
      return 0;
    }

    int limit = StringUtil.parseInt(this.limitText);
    return (limit > -1) ? limit : 0;
  }

  public String getQuestId() {
    return this.questId;
  }

  // Builds the flag byte from a delimited list of flag names.
  public void parseFlags(String flagText) {
    // With null or empty input the byte ends as the base value alone, which clears any flags set
    // before.
    byte result = AppConstants.FLAG_BASE;

    if (!StringUtil.isEmpty(flagText)) {
      // String.split treats its argument as a regular expression. The check uses list membership,
      // so the order of names does not matter and a repeated name sets its bit only once.
      List<String> flags = Arrays.asList(flagText.split(StringDecoder.decode("")));

      if (flags.contains(StringDecoder.decode(""))) {
        // Compound |= on a byte narrows the int result back to byte implicitly, so no explicit
        // cast is needed. Each matching name adds one bit to what is already in result.
        result |= AppConstants.FLAG_ONE.byteValue();
      }

      if (flags.contains(StringDecoder.decode(""))) {
        result |= AppConstants.FLAG_TWO.byteValue();
      }

      if (flags.contains(StringDecoder.decode(""))) {
        result |= AppConstants.FLAG_THREE.byteValue();
      }

      if (flags.contains(StringDecoder.decode(""))) {
        result |= AppConstants.FLAG_FOUR.byteValue();
      }

      if (flags.contains(StringDecoder.decode(""))) {
        result |= AppConstants.FLAG_FIVE.byteValue();
      }

      if (flags.contains(StringDecoder.decode(""))) {
        result |= AppConstants.FLAG_SIX.byteValue();
      }
    }

    // Assigned once at the end, so a partly built value is never visible in the field.
    this.flags = result;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  /**
   * Stores null as given, which replaces the empty-string default.
   */
  public void setReward(String reward) {
    this.reward = reward;
  }

  public void setQuestName(String questName) {
    this.questName = questName;
  }

  /**
   * Parses countText with the same rules as getLimit and getDuration.
   */
  public int getCount() {
    if (StringUtil.isEmpty(this.countText)) {
      return 0;
    }

    int count = StringUtil.parseInt(this.countText);
    return (count > -1) ? count : 0;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public String getTitle() {
    return this.title;
  }

  public void setDurationStr(String durationStr) {
    this.durationStr = durationStr;
  }

  /**
   * Returns the raw text, not the clamped number that getDuration produces.
   */
  public String getDurationSeconds() {
    return this.durationStr;
  }

  public String getStartTime() {
    return this.startTime;
  }

  public String getThumbnailUrl() {
    return this.thumbnailUrl;
  }

  public void setQuestId(String questId) {
    this.questId = questId;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Returns the packed byte from parseFlags or the Parcel. Callers test single bits against the
   * AppConstants flag values.
   */
  public byte getFlags() {
    return this.flags;
  }

  public String getSummary() {
    return this.summary;
  }

  public String getDescription() {
    return this.description;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getCategory() {
    return this.category;
  }

  public String getReward() {
    return this.reward;
  }

  public String getShareUrl() {
    return this.shareUrl;
  }

  public String getTicket() {
    return this.ticket;
  }

  public void setLimitText(String limitText) {
    this.limitText = limitText;
  }

  public String getQuestName() {
    return this.questName;
  }

  /**
   * Returns a fixed decoded default instead of null or empty, so callers always get a non-empty
   * value.
   */
  public String getLocation() {
    return StringUtil.isEmpty(this.location) ? StringDecoder.decode("") : this.location;
  }

  public void setPremiumFlag(String premiumFlag) {
    this.premiumFlag = premiumFlag;
  }

  public String getAuthor() {
    return this.author;
  }

  /**
   * Compares without regard to case against one fixed token. Any other value, including null or
   * empty, returns false.
   */
  public boolean isPremium() {
    // This check must come first, because calling equalsIgnoreCase on a null premiumFlag would
    // throw.
    if (StringUtil.isEmpty(this.premiumFlag)) {
      return false;
    }

    return this.premiumFlag.equalsIgnoreCase(StringDecoder.decode(""));
  }

  public String getAddress() {
    return this.address;
  }

  public String getSubtitle() {
    return this.subtitle;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getIconUrl() {
    return this.iconUrl;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setCountText(String countText) {
    this.countText = countText;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getNotes() {
    return this.notes;
  }

  // Prepends a prefix unless the value already starts with one of the known prefixes.
  private String withBasePath(String url) {
    // Null and empty values come back unchanged and never receive the prefix.
    if (url == null || url.length() == 0) {
      return url;
    }

    // The prefixes are checked in order and the first match returns the value untouched, so a
    // value that already carries a known prefix never gets a second one.
    String[] prefixes = { StringDecoder.decode(""), StringDecoder.decode(""),
        StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") };

    for (String prefix : prefixes) {
      if (url.startsWith(prefix)) {
        return url;
      }
    }

    // Reached only when no listed prefix matched, so the base prefix is added in front of the
    // value.
    return StringDecoder.decode("") + url;
  }

  public String getPhone() {
    return this.phone;
  }

  public String getTag() {
    return this.tag;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setWebsite(String website) {
    this.website = website;
  }

  public String getWebsite() {
    return this.website;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getOwner() {
    return this.owner;
  }

  public void setContact(String contact) {
    this.contact = contact;
  }

  /**
   * Builds one string from rank followed by the other fields, each after its own decoded
   * separator. Null fields appear as the text null through string concatenation.
   */
  @Override
  public String toString() {
    return StringDecoder.decode("") + rank +
        StringDecoder.decode("") + questId + StringDecoder.decode("") + questName +
        StringDecoder.decode("") + flags +
        StringDecoder.decode("") + premiumFlag +
        StringDecoder.decode("") + durationStr +
        StringDecoder.decode("") + countText +
        StringDecoder.decode("") + limitText +
        StringDecoder.decode("") + imageUrl +
        StringDecoder.decode("") + thumbnailUrl +
        StringDecoder.decode("") + category +
        StringDecoder.decode("") + description +
        StringDecoder.decode("") + subtitle +
        StringDecoder.decode("") + author +
        StringDecoder.decode("") + location +
        StringDecoder.decode("") + startTime +
        StringDecoder.decode("") + ticket +
        StringDecoder.decode("") + reward +
        StringDecoder.decode("") + summary +
        StringDecoder.decode("") + bonus +
        StringDecoder.decode("") + hint +
        StringDecoder.decode("") + notes +
        StringDecoder.decode("") + region +
        StringDecoder.decode("") + tag +
        StringDecoder.decode("") + progress +
        StringDecoder.decode("") + owner +
        StringDecoder.decode("") + targetUrl +
        StringDecoder.decode("") + shareUrl +
        StringDecoder.decode("") + address +
        StringDecoder.decode("") + title +
        StringDecoder.decode("") + iconUrl +
        StringDecoder.decode("") + contact +
        StringDecoder.decode("") + phone +
        StringDecoder.decode("") + note +
        StringDecoder.decode("") + comment +
        StringDecoder.decode("") + extra +
        StringDecoder.decode("") + payload +
        StringDecoder.decode("") + footer;
  }

  public String getProgress() {
    return this.progress;
  }

  public String getPayload() {
    return this.payload;
  }

  public void setBonus(String bonus) {
    this.bonus = bonus;
  }

  public void setTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  /**
   * Maps an empty string to null, so callers only need to check for null.
   */
  public String getTargetUrl() {
    return StringUtil.isEmpty(this.targetUrl) ? null : this.targetUrl;
  }

  public String getLastUpdate() {
    return this.lastUpdate;
  }

  public void setProgress(String progress) {
    this.progress = progress;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setDifficulty(String difficulty) {
    this.difficulty = difficulty;
  }

  public void setFooter(String footer) {
    this.footer = footer;
  }

  public String getHint() {
    return this.hint;
  }

  public String getExtra() {
    return this.extra;
  }

  public String getDifficulty() {
    return this.difficulty;
  }

  /**
   * Stores null as given, unlike setTicket, so getOwner can return null.
   */
  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getBonus() {
    return this.bonus;
  }

  public String getNote() {
    return this.note;
  }

  public String getRegion() {
    return this.region;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }

  public String getEmail() {
    return this.email;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getContact() {
    return this.contact;
  }

  /**
   * Returns -1 when no rank was set.
   */
  public int getRank() {
    return this.rank;
  }

  public void setLastUpdate(String lastUpdate) {
    this.lastUpdate = lastUpdate;
  }

  public String getFooter() {
    return this.footer;
  }

  public void setNote(String note) {
    this.note = note;
  }

  /**
   * Stores the argument unchanged. A null passed here replaces the empty-string default.
   */
  public void setNotes(String notes) {
    this.notes = notes;
  }
}

/*
 * Holds one feed entry, either a normal post or an ad, built from a server JSON object along with
 * its author, sharing user, page, group, media, mentions and a two-level tree of comments and
 * replies. parseFromJSONObject, or the parsePostDetails factory, fills the instance field by
 * field. An absent or null scalar becomes 0, false or an empty string, and a list is replaced only
 * when its array can be read. The nested PostImage, PostVideo and ExternalVideo classes parse
 * their own pieces for it. returnSpannableString turns description text into tappable spans, and
 * getPostIdUrlEnd turns a loaded list of posts into first and last id query parameters.
 */
package com.galterel.yudu.datastructures;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.galterel.yudu.core.Constants;
import com.galterel.yudu.widgets.TouchableSpan;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is filled from JSON except the two SpannableStringBuilder fields and
 * mAdapterPosition. No code here fills those three; they are set through their setters.
 */
public class Post {
	private long mPostId;
	private long mSharedPostId;
	/**
	 * Never null after parsing, because fromString maps every input to a constant. getPostIdUrlEnd
	 * calls equals on it, so any Post passed there must have been parsed or given a type first.
	 */
	private PostType mPostType;
	private User mPostUser;
	private User mSharedUser;
	private Page mPostPage;
	private Group mPostGroup;
		
	private String mFeedType;
	private String mDescription;
	/**
	 * Read from new_post_description and paired with its own mention list, mNewMentionedUsers. It
	 * is kept apart from mDescription and mMentionedUsers.
	 */
	private String mNewDescription;
	private SpannableStringBuilder mDescriptionBuilder;
	private SpannableStringBuilder mNewDescriptionBuilder;
	
	private String mShareUrl;
	private boolean isSharedPost;
	private boolean mNotifSubsciptionStatus;
	private boolean isEditable;
	private boolean canDelete;
	private boolean canReport;
	
	private boolean mUserLikeStatus;
	private boolean mUserShareStatus;
	private int mLikesCount;
	private int mCommentsCount;
	private int mSharesCount;
	private String mTimeZone;	
	private String mPostDate;

	private ExternalVideo mExtVideo;
	private ArrayList<PostImage> mPostImages;
	private ArrayList<PostVideo> mPostVideos;
	private ArrayList<User> mTaggedUsers;
	private ArrayList<Comment> mCommentList;
	private ArrayList<User> mMentionedUsers;
	private ArrayList<User> mNewMentionedUsers;
		
	/**
	 * Read from the generic url, image, width and height keys for every post, whatever its type,
	 * so a non-ad whose JSON carries those keys fills these fields too.
	 */
	private String mAdUrl;
	private String mAdImageUrl;
	private int mAdImageWidth;
	private int mAdImageHeight;
	
	/**
	 * Nothing here reads or writes this during parsing; it only holds what a caller stores through
	 * the setter.
	 */
	private int mAdapterPosition;
	
	/**
	 * Each constant carries the wire string that toString returns and that fromString compares
	 * against.
	 */
	public static enum PostType {
		
		post("post"),
		ad("ad");
		
		private final String type;
		
		PostType(String s) {
			type = s;
		}
		
		public String toString(){
			return this.type;
		}
		
		/**
		 * Null, empty and unknown strings all fall back to post, so the result is never null; for
		 * example "banner" gives post.
		 */
		public static PostType fromString(String postType) {
			if (postType == null || postType.isEmpty()) {
				return post;
			}
			if (postType.equals(post.toString())) {
		       return post;
			}
			if (postType.equals(ad.toString())) {
		       return ad;
			}
			return post;
		}
	}
	
	/**
	 * Creates every list up front so the parser and callers can clear and add without null checks.
	 * The single-object and scalar fields start at Java defaults: null, 0 or false.
	 */
	public Post() {
		mPostImages = new ArrayList<PostImage>();
		mPostVideos = new ArrayList<PostVideo>();
		mTaggedUsers = new ArrayList<User>();
		mCommentList = new ArrayList<Comment>();
		mMentionedUsers = new ArrayList<User>();
		mNewMentionedUsers = new ArrayList<User>();
	}
	
	/**
	 * Fills this instance in place. The scalars share one try block; each nested part then has its
	 * own try, so a broken part is printed and skipped while the rest still runs. Lists are
	 * cleared and refilled only once their array has been read, so parsing again into an existing
	 * Post keeps any list whose key is absent.
	 */
	public void parseFromJSONObject(JSONObject jsonObject) {
		try {
			// isNull is true both for a JSON null and for a missing key, so each absent scalar
			// gets its default. A present value that can't be read as the requested type throws
			// instead. The catch below then skips every later setter in this block, and those
			// fields keep their previous values.
			setPostId(jsonObject.isNull("id") ? 0 : jsonObject.getLong("id"));
			setSharedPostId(jsonObject.isNull("shared_post_id") ? 0 : jsonObject.getLong("shared_post_id"));
			// An absent type becomes the empty string, which fromString maps to post.
			setPostType(PostType.fromString(jsonObject.isNull("type") ? "" : jsonObject.getString("type")));
			setDescription(jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
			setNewDescription(jsonObject.isNull("new_post_description") ? "" : jsonObject.getString("new_post_description"));
			setFeedType(jsonObject.isNull("feed_type") ? "" : jsonObject.getString("feed_type"));
			setNotifSubsciptionStatus(jsonObject.isNull("notification_subscription_status") ? false : jsonObject.getBoolean("notification_subscription_status"));
			setSharedPost(jsonObject.isNull("is_shared_post") ? false : jsonObject.getBoolean("is_shared_post"));
			setEditable(jsonObject.isNull("is_editable") ? false : jsonObject.getBoolean("is_editable"));
			setCanDelete(jsonObject.isNull("can_delete") ? false : jsonObject.getBoolean("can_delete"));
			setCanReport(jsonObject.isNull("can_report") ? false : jsonObject.getBoolean("can_report"));
			setShareUrl(jsonObject.isNull("post_share_url") ? "" : jsonObject.getString("post_share_url"));
			
			setLikesCount(jsonObject.isNull("likes_count") ? 0 : jsonObject.getInt("likes_count"));
			setCommentsCount(jsonObject.isNull("comments_count") ? 0 : jsonObject.getInt("comments_count"));
			setSharesCount(jsonObject.isNull("shares_count") ? 0 : jsonObject.getInt("shares_count"));
			setUserLikeStatus(jsonObject.isNull("user_like_status") ? false : jsonObject.getBoolean("user_like_status"));
			setUserShareStatus(jsonObject.isNull("user_share_status") ? false : jsonObject.getBoolean("user_share_status"));
			
			setAdUrl(jsonObject.isNull("url") ? "" : jsonObject.getString("url"));
			setAdImageUrl(jsonObject.isNull("image") ? "" : jsonObject.getString("image"));
			setAdImageWidth(jsonObject.isNull("width") ? 0 : jsonObject.getInt("width"));
			setAdImageHeight(jsonObject.isNull("height") ? 0 : jsonObject.getInt("height"));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// has() is also true when the key holds a JSON null. In that case clear() runs before
		// getJSONArray throws, so the image list ends up empty rather than unchanged; post_videos
		// below behaves the same way.
		if (jsonObject.has("post_images")) {
			try {				
				getPostImages().clear();
				getPostImages().addAll(PostImage.parseImagesArray(jsonObject.getJSONArray("post_images")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (jsonObject.has("post_videos")) {
			try {				
				getPostVideos().clear();
				getPostVideos().addAll(PostVideo.parseVideosArray(jsonObject.getJSONArray("post_videos")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(jsonObject.has("external_video")) {
			try {
				// The new object is set only after getJSONObject succeeds, so a missing or
				// non-object value is printed and mExtVideo keeps its previous value. A failure
				// inside parseExternalVideo is caught there, so a partly filled video is still
				// set.
				ExternalVideo video = new ExternalVideo();
				ExternalVideo.parseExternalVideo(jsonObject.getJSONObject("external_video"), video);
				setExtVideo(video);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		if(jsonObject.has("post_user")) {
			try {
				User user = new User();
				User.parseInnerUserStructure(jsonObject.getJSONObject("post_user"), user);
				setPostUser(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		// optJSONObject returns null for a JSON null or a non-object value, so those cases are
		// skipped without a trace and mSharedUser stays as it was.
		if(jsonObject.has("shared_user") && (jsonObject.optJSONObject("shared_user") != null)) {
			try {
				User user = new User();
				User.parseInnerUserStructure(jsonObject.getJSONObject("shared_user"), user);
				setSharedUser(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		if(jsonObject.has("page_details")) {
			try {
				Page page = new Page();
				Page.parseInnerPageStructure(jsonObject.getJSONObject("page_details"), page);
				setPostPage(page);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		if(jsonObject.has("group_details")) {
			try {
				Group group = new Group();
				Group.parseInnerGroupStructure(jsonObject.getJSONObject("group_details"), group);
				setPostGroup(group);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		// Each element gets its own try, so a non-object entry is printed and skipped while the
		// others are still added; for example [user, 5, user] yields two tagged users.
		if(jsonObject.has("users_tagged")) {
			JSONArray usersTagged = null;
			JSONObject user = null;

			try {
				usersTagged = jsonObject.getJSONArray("users_tagged");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(usersTagged != null) {
				getTaggedUsers().clear();
				for( int i = 0; i < usersTagged.length(); i++){
					try {
						user = usersTagged.getJSONObject(i);
						User u = new User();
						User.parseInnerUserStructure(user, u);
						getTaggedUsers().add(u);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Same per-element pattern as users_tagged, filling the list that belongs to the
		// description.
		if(jsonObject.has("users_mentioned")) {
			JSONArray usersMentioned = null;
			JSONObject user = null;

			try {
				usersMentioned = jsonObject.getJSONArray("users_mentioned");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(usersMentioned != null) {
				getMentionedUsers().clear();
				for( int i = 0; i < usersMentioned.length(); i++){
					try {
						user = usersMentioned.getJSONObject(i);
						User u = new User();
						User.parseInnerUserStructure(user, u);
						getMentionedUsers().add(u);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Same pattern again, filling the list that belongs to new_post_description.
		if(jsonObject.has("new_post_users_mentioned")) {
			JSONArray usersMentioned = null;
			JSONObject user = null;

			try {
				usersMentioned = jsonObject.getJSONArray("new_post_users_mentioned");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(usersMentioned != null) {
				getNewMentionedUsers().clear();
				for( int i = 0; i < usersMentioned.length(); i++){
					try {
						user = usersMentioned.getJSONObject(i);
						User u = new User();
						User.parseInnerUserStructure(user, u);
						getNewMentionedUsers().add(u);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Date and timezone are kept as the raw strings from a nested object. If that object is
		// absent, both keep their previous values, which are null on a fresh Post.
		if(jsonObject.has("post_time")) {
			JSONObject postTime = null;

			try {
				postTime = jsonObject.getJSONObject("post_time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(postTime != null) {
				try {
					setPostDate(postTime.isNull("date") ? "" : postTime.getString("date"));
					setTimeZone(postTime.isNull("timezone") ? "" : postTime.getString("timezone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// comments has no has() check, so an absent key throws from getJSONArray and the trace is
		// printed. commentList then stays null, and the existing comment list is left untouched.
		JSONArray commentList = null;
		JSONObject comment = null;
		JSONObject commentTime = null;
		JSONObject commentUser = null;

		try {
			commentList = jsonObject.getJSONArray("comments");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This variable is shared by the comment and reply loops, but each commenter gets a fresh
		// User before it is filled, so no two comments share one object.
		User user = null;
		if(commentList != null) {
			getCommentList().clear();
			for( int j = 0; j < commentList.length(); j++){
				
				try {
					comment = commentList.getJSONObject(j);
				} catch (JSONException e) {
					e.printStackTrace();
					comment = null;
				}
				
				if(comment != null) {
					
					// Built as a top-level entry with the comment feed type; replies below use the
					// reply type and point back to this object.
					Comment c = new Comment();
					c.setCommentType(Constants.FeedType.comment.getIntType());
					
					try {
						// A missing id becomes -1 here, while the post id defaults to 0. As with
						// the post scalars, a wrong-typed value skips the remaining setters in
						// this block.
						c.setCommentId(comment.isNull("id") ? -1 : comment.getInt("id"));
						c.setDescription(comment.isNull("description") ? "" : comment.getString("description"));
						c.setLikeStatus(comment.isNull("like_status") ? false : comment.getBoolean("like_status"));
						c.setLikeCount(comment.isNull("like_count") ? 0 : comment.getInt("like_count"));
						c.setEditable(comment.isNull("is_editable") ? false : comment.getBoolean("is_editable"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						// getJSONObject throws when comment_time is absent or not an object.
						// commentTime is declared outside the loop, so resetting it in the catch
						// keeps the previous comment's time from being reused.
						commentTime = comment.getJSONObject("comment_time");
					} catch (JSONException e) {
						e.printStackTrace();
						commentTime = null;
					}
					
					if(commentTime != null) {
						try {
							c.setCommentDate(commentTime.isNull("date") ? "" : commentTime.getString("date"));
							c.setTimezone(commentTime.isNull("timezone") ? "" : commentTime.getString("timezone"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					try {
						// Reset to null on failure for the same reason. The commenter is built
						// from five keys directly, not through parseInnerUserStructure, and is
						// attached only if all five reads succeed.
						commentUser = comment.getJSONObject("commenter");
					} catch (JSONException e1) {
						e1.printStackTrace();
						commentUser = null;
					}
					
					if(commentUser != null) {
						user = new User();
						
						try {
							user.setUsername(commentUser.isNull("username") ? "" : commentUser.getString("username"));
							user.setProfileUrl(commentUser.isNull("profile_url") ? "" : commentUser.getString("profile_url"));
							user.setAvatarURL(commentUser.isNull("avatar") ? "" : commentUser.getString("avatar"));
							user.setFirstName(commentUser.isNull("name") ? "" : commentUser.getString("name"));
							user.setTimeLineID(commentUser.isNull("timeline_id") ? 0 : commentUser.getLong("timeline_id"));
							c.setCommentUser(user);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// optJSONArray and optJSONObject return null instead of throwing, so a missing
					// array or a non-object entry is skipped. Only non-empty url strings are kept;
					// for example [{url:a}, {url:null}, 7] gives just [a].
					JSONArray commentImages = comment.optJSONArray("comment_images");
					JSONObject imgObject = null;
					String url = "";
					
					c.getImagesList().clear();
					if (commentImages != null && commentImages.length() > 0) {
						for(int k = 0; k < commentImages.length(); k++) {
							imgObject = commentImages.optJSONObject(k);
							if (imgObject != null) {
								url = (imgObject.isNull("url")) ? "" : imgObject.optString("url");
								if (!TextUtils.isEmpty(url)) {
									c.getImagesList().add(url);
								}
							} 
						}
					}
						
					JSONArray replyList = null;
					JSONObject reply = null;
					JSONObject replyTime = null;
					JSONObject replyUser = null;
					
					// A missing replies array throws and is printed. replyList is declared inside
					// the loop, so it stays null for this comment and no replies carry over from
					// the previous one.
					try {
						replyList = comment.getJSONArray("replies");
					} catch (JSONException e) {
						e.printStackTrace();
					}
							
					if(replyList != null) {
						c.getReplyList().clear();
						for( int k = 0; k < replyList.length(); k++){							
							try {
								reply = replyList.getJSONObject(k);
							} catch (JSONException e) {
								e.printStackTrace();
								reply = null;
							}
							
							if(reply != null) {
								
								// Each reply keeps a reference to its parent comment, forming a
								// two-level tree; nothing below a reply is read.
								Comment r = new Comment();
								r.setParentComment(c);
								r.setCommentType(Constants.FeedType.reply.getIntType());
								
								try {
									r.setCommentId(reply.isNull("id") ? -1 : reply.getInt("id"));
									r.setDescription(reply.isNull("description") ? "" : reply.getString("description"));
									r.setLikeStatus(reply.isNull("like_status") ? false : reply.getBoolean("like_status"));
									r.setLikeCount(reply.isNull("like_count") ? 0 : reply.getInt("like_count"));
									r.setEditable(reply.isNull("is_editable") ? false : reply.getBoolean("is_editable"));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
								try {
									// Replies read their time from reply_time and their images
									// from comment_replies_images instead of the comment keys.
									// Otherwise their fields mirror the comment block above,
									// including resetting the per-loop variables on failure.
									replyTime = reply.getJSONObject("reply_time");
								} catch (JSONException e) {
									e.printStackTrace();
									replyTime = null;
								}
								
								if(replyTime != null) {
									try {
										r.setCommentDate(replyTime.isNull("date") ? "" : replyTime.getString("date"));
										r.setTimezone(replyTime.isNull("timezone") ? "" : replyTime.getString("timezone"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								try {
									replyUser = reply.getJSONObject("commenter");
								} catch (JSONException e1) {
									e1.printStackTrace();
									replyUser = null;
								}
								
								if(replyUser != null) {
									user = new User();
									
									try {
										user.setUsername(replyUser.isNull("username") ? "" : replyUser.getString("username"));
										user.setProfileUrl(replyUser.isNull("profile_url") ? "" : replyUser.getString("profile_url"));
										user.setAvatarURL(replyUser.isNull("avatar") ? "" : replyUser.getString("avatar"));
										user.setFirstName(replyUser.isNull("name") ? "" : replyUser.getString("name"));
										user.setTimeLineID(replyUser.isNull("timeline_id") ? 0 : replyUser.getLong("timeline_id"));
										r.setCommentUser(user);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								JSONArray replyImages = reply.optJSONArray("comment_replies_images");
								JSONObject replyImgObject = null;
								String replyUrl = "";
								
								r.getImagesList().clear();
								if (replyImages != null && replyImages.length() > 0) {
									for(int l = 0; l < replyImages.length(); l++) {
										replyImgObject = replyImages.optJSONObject(l);
										if (replyImgObject != null) {
											replyUrl = (replyImgObject.isNull("url")) ? "" : replyImgObject.optString("url");
											if (!TextUtils.isEmpty(replyUrl)) {
												r.getImagesList().add(replyUrl);
											}
										} 
									}
								}
								
								// Only replies get a mention list from this parser; top-level
								// comments get none.
								if(reply.has("reply_users_mentioned")) {
									JSONArray usersMentioned = null;

									try {
										usersMentioned = reply.getJSONArray("reply_users_mentioned");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									if(usersMentioned != null) {
										r.getMentionedUsers().clear();
										for( int l = 0; l < usersMentioned.length(); l++){
											try {
												JSONObject replyMentionedUser = usersMentioned.getJSONObject(l);
												User mentionedUser = new User();
												User.parseInnerUserStructure(replyMentionedUser, mentionedUser);
												r.getMentionedUsers().add(mentionedUser);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
								
								// The reply is added even if some of its fields failed to parse,
								// which keeps the order of the JSON array.
								c.getReplyList().add(r);
							}													
						}
					}					
					// Added once all its replies are attached. A comment whose field reads failed
					// is still added with whatever values were set.
					getCommentList().add(c);
				}
			}
		}
	}
	
	/**
	 * Builds a clickable span over every token in text, splitting on space, newline, CR, tab
	 * and comma. A tagged mention gets the mention type with the user's timeline id, hashtags and
	 * URL-like tokens get their own types, and every other token is a normalText span, so tapping
	 * any word reaches clickListener. Null or empty input gives an empty builder.
	 */
	public static SpannableStringBuilder returnSpannableString(String text, View.OnClickListener clickListener, ArrayList<User> taggedUsers) {
		
		if((text == null) || (text.isEmpty())) {
			return new SpannableStringBuilder("");
		}
		
		// The builder starts as the full text, and spans are laid over it without changing any
		// characters, so span indices are indices into text.
		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);  
		// Commas are separators, so "@ann,#tag" yields two tokens. Other punctuation, such as a
		// trailing period or closing parenthesis, stays in the token.
		StringTokenizer strTok = new StringTokenizer(text, " \n\r\t,");
		int searchFrom = 0;
		String token = null;			
		
		while(strTok.hasMoreTokens()) {
			token = strTok.nextToken(); 
			
			// Searching from the end of the previous token maps repeated words to successive
			// occurrences. In "hi hi" the first token gives start 0 and searchFrom 2, so the
			// second is found at 3, not again at 0.
			int tokenStart = text.indexOf(token, searchFrom);
			searchFrom = tokenStart + token.length();
			
			// Token type is detected without a leading "(", while spans cover the whole token
			String checkToken = token;
			if(token.startsWith("(")) {
				 checkToken = token.substring(1);
			}
			
			// The length test uses the whole token, so a lone "@" or "#" falls through to the last
			// branch and gets a normalText span.
			if(checkToken.startsWith("@") && (token.length() >= 2)) {
				
				boolean isMentionedUsernameChecked = false;
				if(taggedUsers != null && !taggedUsers.isEmpty()) {
					for(User user : taggedUsers) {
						// replace removes every @ in the token, and the match against the username
						// is exact and case-sensitive. So "@bob." becomes "bob." and matches no
						// user; when several users match, the first one wins because of the break.
						String taggedRepStr = token.replace("@", "");
						if(user.getUsername().equals(taggedRepStr)) {
							// tokenStart is the place this token occurs in the whole string.
							int mEndValue = tokenStart + token.length();

							if(tokenStart != -1 && mEndValue != -1) {
								TouchableSpan clickSpan = new TouchableSpan();
								clickSpan.setClickable(true);
								clickSpan.setLinkType(TouchableSpan.LinkType.mention);
								clickSpan.setOnClickListener(clickListener);
								clickSpan.setTimelineID(user.getTimeLineID());
								spannableString.setSpan(clickSpan, tokenStart, mEndValue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								
								isMentionedUsernameChecked = true;
								break;
							}
						}
					}
				}
				
				// A mention that matches no tagged user, including when taggedUsers is null or
				// empty, is still tappable, but only as normalText and with no timeline id.
				if(!isMentionedUsernameChecked) {
					int mEndValue = tokenStart + token.length();

					if(tokenStart != -1 && mEndValue != -1) {
						TouchableSpan clickSpan = new TouchableSpan();
						clickSpan.setClickable(true);
						clickSpan.setLinkType(TouchableSpan.LinkType.normalText);
						clickSpan.setOnClickListener(clickListener);
						spannableString.setSpan(clickSpan, tokenStart, mEndValue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}else if(checkToken.startsWith("#") && (token.length() >= 2)) {
				int mEndValue = tokenStart + token.length();

				if(tokenStart != -1 && mEndValue != -1) {
					TouchableSpan clickSpan = new TouchableSpan();
					clickSpan.setClickable(true);
					clickSpan.setLinkType(TouchableSpan.LinkType.hashtag);
					clickSpan.setOnClickListener(clickListener);
					// The stored hashtag string is the whole token, including the # and any
					// leading parenthesis or trailing punctuation.
					clickSpan.setHashTagString(token);
					spannableString.setSpan(clickSpan, tokenStart, mEndValue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else {
				String lowercaseToken = checkToken.toLowerCase();
				if (lowercaseToken.matches("(http:\\/\\/|\\(http:\\/\\/|\\(https:\\/\\/|https:\\/\\/|https:\\/\\/|www.).{3,}")) {
					int mEndValue = tokenStart + token.length();
					
					String urlToken = checkToken;
					if (!checkToken.startsWith("http") && !token.startsWith("https")) {
						if (checkToken.startsWith("(http") || checkToken.startsWith("(https")) {
							urlToken = checkToken.substring(1);
						} else {
							urlToken = "http://" + checkToken;
						}
					}
					
					if(tokenStart != -1 && mEndValue != -1) {
						TouchableSpan clickSpan = new TouchableSpan();
						clickSpan.setClickable(true);
						clickSpan.setLinkType(TouchableSpan.LinkType.link);
						clickSpan.setOnClickListener(clickListener);
						clickSpan.setStringURL(urlToken);
						spannableString.setSpan(clickSpan, tokenStart, mEndValue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
				} else {
					int mEndValue = tokenStart + token.length();

					if(tokenStart != -1 && mEndValue != -1) {
						TouchableSpan clickSpan = new TouchableSpan();
						clickSpan.setClickable(true);
						clickSpan.setLinkType(TouchableSpan.LinkType.normalText);
						clickSpan.setOnClickListener(clickListener);
						spannableString.setSpan(clickSpan, tokenStart, mEndValue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		
		return spannableString;
	}
	
	/**
	 * Returns a new Post in every case; fields the object lacks keep the defaults set by
	 * parseFromJSONObject.
	 */
	public static Post parsePostDetails(JSONObject jsonObject) {
		
		Post post = new Post();
		post.parseFromJSONObject(jsonObject);
		
		return post;
	}
	
	/**
	 * Builds a query fragment from the first and last entries of type post, skipping ads at either
	 * end. For [ad, post 12, post 9, ad] it returns "&first_post_id=12&last_post_id=9". If every
	 * entry is an ad, both ids are blank, which gives the same string as a null or empty list.
	 */
	public static String getPostIdUrlEnd(ArrayList<Post> posts) {
		if(posts != null && !posts.isEmpty()) {
			String postIdStr = "&first_post_id=";
			
			for (int i = 0; i < posts.size(); i++) {
				Post post = posts.get(i);
				// equals is called on each post's type, so every post passed in needs a non-null
				// type; parseFromJSONObject always sets one.
				if(post.getPostType().equals(Post.PostType.post)) {
					postIdStr = postIdStr + post.getPostId();
					break;
				}
			}
			postIdStr = postIdStr + "&last_post_id=";
			
			for (int j = posts.size() - 1; j >= 0; j--) {
				Post post = posts.get(j);
				if(post.getPostType().equals(Post.PostType.post)) {
					postIdStr = postIdStr + post.getPostId();
					break;
				}
			}
			return postIdStr;
		}
		
		return "&first_post_id=&last_post_id=";
	}
	
	public long getPostId() {
		return mPostId;
	}

	public void setPostId(long pId) {
		mPostId = pId;
	}
	
	public long getSharedPostId() {
		return mSharedPostId;
	}

	public void setSharedPostId(long pspId) {
		mSharedPostId = pspId;
	}

	public PostType getPostType() {
		return mPostType;
	}

	public void setPostType(PostType pType) {
		mPostType = pType;
	}
	
	public User getPostUser() {
		return mPostUser;
	}

	public void setPostUser(User mPostUser) {
		this.mPostUser = mPostUser;
	}
	
	public User getSharedUser() {
		return mSharedUser;
	}

	public void setSharedUser(User mSharedUser) {
		this.mSharedUser = mSharedUser;
	}

	public Page getPostPage() {
		return mPostPage;
	}

	public void setPostPage(Page mPostPage) {
		this.mPostPage = mPostPage;
	}
	
	public Group getPostGroup() {
		return mPostGroup;
	}

	public void setPostGroup(Group mPostGroup) {
		this.mPostGroup = mPostGroup;
	}
	
	public String getFeedType() {
		return mFeedType;
	}

	public void setFeedType(String pFType) {
		mFeedType = pFType;
	}
	
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}
	
	public String getNewDescription() {
		return mNewDescription;
	}

	public void setNewDescription(String mNewDescription) {
		this.mNewDescription = mNewDescription;
	}

	public SpannableStringBuilder getDescriptionBuilder() {
		return mDescriptionBuilder;
	}

	public void setDescriptionBuilder(SpannableStringBuilder pDescriptionBuilder) {
		this.mDescriptionBuilder = pDescriptionBuilder;
	}
	
	public SpannableStringBuilder getNewDescriptionBuilder() {
		return mNewDescriptionBuilder;
	}

	public void setNewDescriptionBuilder(SpannableStringBuilder pNewDescriptionBuilder) {
		this.mNewDescriptionBuilder = pNewDescriptionBuilder;
	}
	
	public String getShareUrl() {
		return mShareUrl;
	}

	public void setShareUrl(String shUrl) {
		mShareUrl = shUrl;
	}
	
	public boolean isSharedPost() {
		return isSharedPost;
	}

	public void setSharedPost(boolean isSh) {
		isSharedPost = isSh;
	}
	
	public boolean isNotifSubsciptionStatus() {
		return mNotifSubsciptionStatus;
	}

	public void setNotifSubsciptionStatus(boolean nSubscr) {
		this.mNotifSubsciptionStatus = nSubscr;
	}
	
	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEd) {
		isEditable = isEd;
	}
	
	public boolean canDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDel) {
		canDelete = canDel;
	}
	
	public boolean canReport() {
		return canReport;
	}

	public void setCanReport(boolean canRep) {
		canReport = canRep;
	}

	public boolean getUserLikeStatus() {
		return mUserLikeStatus;
	}

	public void setUserLikeStatus(boolean uLikeStatus) {
		this.mUserLikeStatus = uLikeStatus;
	}
	
	public boolean getUserShareStatus() {
		return mUserShareStatus;
	}

	public void setUserShareStatus(boolean uShareStatus) {
		this.mUserShareStatus = uShareStatus;
	}
	
	public int getLikesCount() {
		return mLikesCount;
	}

	public void setLikesCount(int likesCount) {
		this.mLikesCount = likesCount;
	}
	
	public int getCommentsCount() {
		return mCommentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.mCommentsCount = commentsCount;
	}
	
	public int getSharesCount() {
		return mSharesCount;
	}

	public void setSharesCount(int sharesCount) {
		this.mSharesCount = sharesCount;
	}
	
	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String tz) {
		mTimeZone = tz;
	}
	
	public String getPostDate() {
		return mPostDate;
	}

	public void setPostDate(String pDate) {
		mPostDate = pDate;
	}
	
	public ExternalVideo getExtVideo() {
		return mExtVideo;
	}

	public void setExtVideo(ExternalVideo extV) {
		mExtVideo = extV;
	}
	
	/**
	 * Returns the live list, not a copy. The parser clears and refills this same object, so a list
	 * handed in through setPostImages is changed in place by the next parse; the other list
	 * getters and setters work the same way.
	 */
	public ArrayList<PostImage> getPostImages() {
		return mPostImages;
	}

	public void setPostImages(ArrayList<PostImage> pImg) {
		this.mPostImages = pImg;
	}
	
	public ArrayList<PostVideo> getPostVideos() {
		return mPostVideos;
	}

	public void setPostVideos(ArrayList<PostVideo> postVideos) {
		this.mPostVideos = postVideos;
	}
	
	public ArrayList<User> getTaggedUsers() {
		return mTaggedUsers;
	}

	public void setTaggedUsers(ArrayList<User> mTaggedUsers) {
		this.mTaggedUsers = mTaggedUsers;
	}
	
	public ArrayList<User> getMentionedUsers() {
		return mMentionedUsers;
	}

	public void setMentionedUsers(ArrayList<User> mMentionedUsers) {
		this.mMentionedUsers = mMentionedUsers;
	}
	
	public ArrayList<User> getNewMentionedUsers() {
		return mNewMentionedUsers;
	}

	public void setNewMentionedUsers(ArrayList<User> mNewMentionedUsers) {
		this.mNewMentionedUsers = mNewMentionedUsers;
	}
	
	public ArrayList<Comment> getCommentList() {
		return mCommentList;
	}

	/**
	 * Stores the reference as given; the next parse that reads a comments array clears and refills
	 * whatever list is stored here.
	 */
	public void setCommentList(ArrayList<Comment> commentList) {
		this.mCommentList = commentList;
	}
	
	public String getAdUrl() {
		return mAdUrl;
	}

	public void setAdUrl(String mAdUrl) {
		this.mAdUrl = mAdUrl;
	}
	
	public String getAdImageUrl() {
		return mAdImageUrl;
	}

	public void setAdImageUrl(String mAdImgUrl) {
		this.mAdImageUrl = mAdImgUrl;
	}

	public int getAdImageWidth() {
		return mAdImageWidth;
	}

	public void setAdImageWidth(int imgWidth) {
		this.mAdImageWidth = imgWidth;
	}

	public int getAdImageHeight() {
		return mAdImageHeight;
	}

	public void setAdImageHeight(int imgHeight) {
		this.mAdImageHeight = imgHeight;
	}
	
	public int getAdapterPosition() {
		return mAdapterPosition;
	}

	public void setAdapterPosition(int pAdapterPos) {
		this.mAdapterPosition = pAdapterPos;
	}

	/**
	 * Each post image carries its url and pixel size as sent by the server. When a read in
	 * parseImage fails, that field and the ones after it keep Java defaults, and the object is
	 * still returned.
	 */
	public static class PostImage {
		
		private String mThumbnailUrl;
		private int mWidth;
		private int mHeight;
		
		/**
		 * Never returns null: a null or empty array gives an empty list. Non-object entries are
		 * printed and skipped, so three entries with one string among them give two images, in
		 * their original order.
		 */
		static ArrayList<PostImage> parseImagesArray(JSONArray imgsArry) {
			ArrayList<PostImage> postImages =  new ArrayList<Post.PostImage>();
			
			if(imgsArry != null && imgsArry.length() > 0) {
				for(int pImg = 0; pImg < imgsArry.length(); pImg++) {
					try {
						PostImage pImage = PostImage.parseImage(imgsArry.getJSONObject(pImg));
						postImages.add(pImage);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			return postImages;
		}
		
		static PostImage parseImage(JSONObject imgObj) {
			
			PostImage pImg = new Post.PostImage();
			try {
				pImg.setThumbnailUrl(imgObj.isNull("url") ? "" : imgObj.getString("url"));
				pImg.setWidth(imgObj.isNull("width") ? 0 : imgObj.getInt("width"));
				pImg.setHeight(imgObj.isNull("height") ? 0 : imgObj.getInt("height"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pImg;
		}
		
		public String getThumbnailUrl() {
			return mThumbnailUrl;
		}

		public void setThumbnailUrl(String thumbUrl) {
			this.mThumbnailUrl = thumbUrl;
		}

		public int getWidth() {
			return mWidth;
		}

		public void setWidth(int imgWidth) {
			this.mWidth = imgWidth;
		}

		public int getHeight() {
			return mHeight;
		}

		public void setHeight(int imgHeight) {
			this.mHeight = imgHeight;
		}
	}
	
	/**
	 * The width and height are read from the same keys an image uses, but here they are stored as
	 * the thumbnail's size.
	 */
	public static class PostVideo {
		
		private String mThumbnail;
		private String mVideoUrl;
		private int mThumbnailWidth;
		private int mThumbnailHeight;
		
		/**
		 * Works like parseImagesArray: it never returns null, skips bad entries and keeps the
		 * array order.
		 */
		static ArrayList<PostVideo> parseVideosArray(JSONArray vdsArry) {
			
			ArrayList<PostVideo> postVideo =  new ArrayList<Post.PostVideo>();
			
			if(vdsArry != null && vdsArry.length() > 0) {
				for(int pImg = 0; pImg < vdsArry.length(); pImg++) {
					try {
						PostVideo pVideo = PostVideo.parseVideo(vdsArry.getJSONObject(pImg));
						postVideo.add(pVideo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return postVideo;
		}
		
		/**
		 * video_url is read first, so if it throws, none of the thumbnail fields are set; the
		 * partly filled object is still returned.
		 */
		static PostVideo parseVideo(JSONObject vdObj) {
			
			PostVideo pVd = new Post.PostVideo();
			try {
				pVd.setVideoUrl(vdObj.isNull("video_url") ? "" : vdObj.getString("video_url"));
				pVd.setThumbnail(vdObj.isNull("thumbnail") ? "" : vdObj.getString("thumbnail"));
				pVd.setThumbnailWidth(vdObj.isNull("width") ? 0 : vdObj.getInt("width"));
				pVd.setThumbnailHeight(vdObj.isNull("height") ? 0 : vdObj.getInt("height"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pVd;
		}	
		
		public String getVideoUrl() {
			return mVideoUrl;
		}

		public void setVideoUrl(String pVUrl) {
			this.mVideoUrl = pVUrl;
		}
		
		public String getThumbnail() {
			return mThumbnail;
		}

		public void setThumbnail(String thumb) {
			this.mThumbnail = thumb;
		}

		public int getThumbnailWidth() {
			return mThumbnailWidth;
		}

		public void setThumbnailWidth(int imgWidth) {
			this.mThumbnailWidth = imgWidth;
		}

		public int getThumbnailHeight() {
			return mThumbnailHeight;
		}

		public void setThumbnailHeight(int imgHeight) {
			this.mThumbnailHeight = imgHeight;
		}
	}
	
	/**
	 * Unlike the two classes above, its parser fills an instance the caller creates instead of
	 * returning a new one.
	 */
	public static class ExternalVideo {
		
		private String mID;
		private VideoType mVideoType;
		private String mTitle;
		private String mThumbnailUrl;
		private String mVideoUrl;
		private int mThumbnailWidth;
		private int mThumbnailHeight;
		
		static void parseExternalVideo(JSONObject extObj, ExternalVideo extV) {
			try {
				extV.setID(extObj.isNull("id") ? "" : extObj.getString("id"));
				
				// A missing type starts as the other constant's carried string, which is neither
				// youtube nor vimeo, so the next line turns it into the constant name "other".
				// valueOf looks up constant names, not carried strings.
				String vType = (extObj.isNull("type")) ? VideoType.other.toString() : extObj.getString("type");
				// Any unrecognised value is forced to "other", so "dailymotion" gives other, and
				// valueOf below always receives one of the three constant names.
				vType = (!vType.equals(VideoType.youtube.toString()) && !vType.equals(VideoType.vimeo.toString())) ? "other" : vType;
				extV.setVideoType(VideoType.valueOf(vType));
				extV.setTitle(extObj.isNull("title") ? "" : extObj.getString("title"));
				extV.setThumbnailUrl(extObj.isNull("thumbnail") ? "" : extObj.getString("thumbnail"));
				extV.setVideoUrl(extObj.isNull("video_url") ? "" : extObj.getString("video_url"));
				extV.setThumbnailWidth(extObj.isNull("width") ? 0 : extObj.getInt("width"));
				extV.setThumbnailHeight(extObj.isNull("height") ? 0 : extObj.getInt("height"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getID() {
			return mID;
		}

		public void setID(String mID) {
			this.mID = mID;
		}

		public VideoType getVideoType() {
			return mVideoType;
		}

		public void setVideoType(VideoType mVideoType) {
			this.mVideoType = mVideoType;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String mTitle) {
			this.mTitle = mTitle;
		}
		
		public String getThumbnailUrl() {
			return mThumbnailUrl;
		}

		public void setThumbnailUrl(String mThumbnailUrl) {
			this.mThumbnailUrl = mThumbnailUrl;
		}
		
		public String getVideoUrl() {
			return mVideoUrl;
		}

		public void setVideoUrl(String mVideoUrl) {
			this.mVideoUrl = mVideoUrl;
		}
		
		/**
		 * Thumbnail size in pixels, 0 when the width key is absent or null; the height field below
		 * follows the same rule.
		 */
		public int getThumbnailWidth() {
			return mThumbnailWidth;
		}

		public void setThumbnailWidth(int mThumbnailWidth) {
			this.mThumbnailWidth = mThumbnailWidth;
		}
		
		public int getThumbnailHeight() {
			return mThumbnailHeight;
		}

		public void setThumbnailHeight(int mThumbnailHeight) {
			this.mThumbnailHeight = mThumbnailHeight;
		}
		
		/**
		 * toString returns the carried string. For youtube and vimeo it equals the constant name,
		 * but for other it does not, which is why parsing maps unknown types to the name "other"
		 * before calling valueOf.
		 */
		public static enum VideoType {
			youtube("youtube"),
			vimeo("vimeo"),
			other("");
			
			private final String name;
			
			VideoType(String pType) {
				name = pType;
			}
			
			/**
			 * Compares against the carried string rather than the constant name; the two differ
			 * only for other.
			 */
			public boolean equalsName(String otherName){
				return name.equals(otherName);
			}
			
			public String toString(){
			       return this.name;
			}
		}
	}
}

/*
 * Plain holder for a tweet's icon, text, age label and author.
 */
package app.tweets;

public class Tweet {
    public String iconUrl;
    public String text;
    public String timeAgo;
    public String userName;
}

package game;

import app.news.NewsItem;

/**
 * One game of the game list: a news-list entry (title, cover, link, order, whether it needs login).
 */
public class GameItem extends NewsItem {
}

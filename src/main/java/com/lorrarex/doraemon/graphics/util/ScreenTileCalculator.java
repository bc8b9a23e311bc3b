/*
 * Lays out a grid of map tiles that covers the screen and keeps it covered as the content is
 * dragged. Each list kept in the shared ScreenTiles is one vertical column of tiles. loadTilesAt
 * builds the middle column around a geographic point and then adds columns to its left and right.
 * shiftTiles moves every tile by a pixel offset, drops columns that slid out of view and adds new
 * ones on the exposed side. New tiles come from getTileAt, which reuses a recycled tile of the
 * adapter's view type when the bin has one; neighborTile and farNeighborTile then place it by
 * stepping both its geographic center and its pixel position.
 */
package com.lorrarex.doraemon.graphics.util;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.adapter.MapAdapter;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.model.ScreenTiles;
import com.lorrarex.doraemon.graphics.model.Tile;
import com.lorrarex.doraemon.util.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

public class ScreenTileCalculator {

    /**
     * Receives every tile the layout discards, so getTileAt can hand it out again instead of
     * allocating a new one.
     */
    private RecycleTileBin recycleBin = new RecycleTileBin();

    /**
     * Single-step directions for neighborTile and canExtend; farNeighborTile takes one horizontal
     * and one vertical value of this type.
     */
    enum Direction {
        RIGHT, LEFT, UP, DOWN
    }

    /**
     * Side on which fillRow keeps adding columns.
     */
    enum HorizontalDirection {
        LEFT, RIGHT
    }

    private final int screenWidth;
    private final int screenHeight;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final MapAdapter mapAdapter;
    /**
     * Geographic step between vertically adjacent tiles, taken from the constructor's LatLong;
     * each UP or DOWN step adds or subtracts it, and every tile gets it as its latitudeSpan.
     */
    private double latitude;
    /**
     * Geographic step between horizontally adjacent tiles; each RIGHT or LEFT step adds or
     * subtracts it, and every tile gets it as its longitudeSpan.
     */
    private double longitude;
    /**
     * The live layout; every public method returns this same object rather than a new one.
     */
    private final ScreenTiles tiles = new ScreenTiles();

    /**
     * The spacing values are pixel gaps between neighbors, and the center argument's coordinates
     * become the per-step offsets rather than a starting point.
     */
    public ScreenTileCalculator(int screenWidth, int screenHeight,
                                int horizontalSpacing, int verticalSpacing, MapAdapter mapAdapter,
                                LatLong center) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.mapAdapter = mapAdapter;
        latitude = center.latitude;
        longitude = center.longitude;
    }

    public ScreenTiles loadTilesAt(int centerX, int centerY, LatLong latlng) {
        try {
            //clear all tiles and recycle them
            if (!tiles.isEmpty()) {
                for (Tile tile : tiles.flatten()) {
                    recycleBin.recycle(tile);
                }
            }
            tiles.clear();

            Tile startTile = getTileAt(latlng);
            // Integer halving: a 256-pixel tile centered at x 540 starts at x 412.
            startTile.x = centerX - startTile.width / 2;
            startTile.y = centerY - startTile.height / 2;
            // fill the center
            List<Tile> row = new LinkedList<Tile>();
            row.add(startTile);
            // Grows the single tile into a full column above and below it.
            trimAndFillRow(row);
            tiles.addFirstRow(row);

            // fill left side
            Tile current, next;
            current = startTile;
            // Each new column is seeded from one tile placed beside the previous seed and is then
            // filled vertically; the loop ends once the seed's left edge is closer than
            // horizontalSpacing to x 0.
            while (canExtend(current, Direction.LEFT)) {
                next = neighborTile(current, Direction.LEFT);
                row = new LinkedList<Tile>();
                row.add(next);
                dumpDebugTiles(row, current, Direction.LEFT);
                trimAndFillRow(row);
                tiles.addFirstRow(row);
                current = next;
            }

            // fill right side
            current = startTile;
            while (canExtend(current, Direction.RIGHT)) {
                next = neighborTile(current, Direction.RIGHT);
                row = new LinkedList<Tile>();
                row.add(next);
                dumpDebugTiles(row, current, Direction.RIGHT);
                trimAndFillRow(row);
                // Right-hand columns are appended so the column lists stay ordered left to right.
                tiles.addLastRow(row);
                current = next;
            }
        } finally {
            // Sits in finally so it runs even when building the layout throws.
            recycleBin.removeAllViews();
        }
        return tiles;
    }

    /**
     * Moves the layout by (dx, dy) pixels and repairs it. With positive dx, columns on the right
     * that lost both visible ends are removed and columns are added on the left; negative dx
     * mirrors this, and zero dx only re-trims and refills each column.
     */
    public ScreenTiles shiftTiles(int dx, int dy) {
        try {
            // shift all tiles
            List<Tile> row;
            Tile current, next;
            for (Tile tile : tiles.flatten()) {
                tile.x += dx;
                tile.y += dy;
            }
            if (dx > 0) {
                // moving right, so extend tails
                // to the right
                row = tiles.getLastRow();
                // A column is dropped only when neither its top nor its bottom tile is visible;
                // columns are popped from the right until one has a visible end.
                while (!hasVisibleEnd(row)) {
                    for (Tile tile : row) {
                        recycleBin.recycle(tile);
                    }
                    tiles.removeLastRow();
                    if (tiles.getLastRow() == null) {
                        // not visible this time
                        break;
                    }
                    row = tiles.getLastRow();
                }
                // to the left
                List<Tile> firstRow = tiles.getFirstRow();
                // Every column was removed, so the grid is rebuilt from a tile of the last removed
                // column by jumping it back in one move instead of stepping one column at a time.
                if (firstRow == null) {
                    // need to change to fill empty bin
                    if (dy >= 0) {
                        // fill to the up
                        next = row.get(0);
                        do {
                            // column diff
                            int columnDiff = (int) Math.ceil((next.x - screenWidth)
                                    / (double) (next.width + horizontalSpacing));
                            // row diff
                            int rowDiff = (next.y > screenHeight) ? (int) Math.ceil((next.y - screenHeight)
                                    / (double) (next.height + verticalSpacing)) : 0;
                            // columnDiff is how many column pitches the tile lies past the right
                            // edge, rounded up: x 1300, screen width 1080, width 256 and spacing 4
                            // give ceil(220 / 260) = 1, so the jump lands at x 1040. rowDiff
                            // counts pitches below the bottom edge and is 0 when the tile is not
                            // below it.
                            next = farNeighborTile(next, Direction.LEFT, columnDiff, Direction.UP,
                                    rowDiff);
                        } while (!isOnScreen(next));
                        fillRow(tiles, next, HorizontalDirection.LEFT);
                    } else {
                        // fill to the down
                        next = row.get(row.size() - 1);
                        do {
                            // column diff
                            int columnDiff = (int) Math.ceil(
                                    ((next.x - screenWidth) / (double) (next.width + horizontalSpacing)));
                            // row diff
                            int rowDiff = (next.getBottom() < 0) ? (int) Math.ceil((0 - next.getBottom())
                                    / (double) (next.height + verticalSpacing)) : 0;
                            // Same jump for upward drags, but it starts from the column's bottom
                            // tile and measures how far that tile's bottom lies above the top
                            // edge.
                            next = farNeighborTile(next, Direction.LEFT, columnDiff, Direction.DOWN,
                                    rowDiff);
                        } while (!isOnScreen(next));
                        fillRow(tiles, next, HorizontalDirection.LEFT);
                    }
                    return tiles;
                }
                // The seed is the column's first visible tile from the top, so new columns start
                // level with it.
                current = findVisibleTile(firstRow);
                while (canExtend(current, Direction.LEFT)) {
                    next = neighborTile(current, Direction.LEFT);
                    row = new LinkedList<Tile>();
                    row.add(next);
                    dumpDebugTiles(row, current, Direction.LEFT);
                    trimAndFillRow(row);
                    tiles.addFirstRow(row);
                    current = next;
                }
            } else if (dx < 0) {
                // move left, so extend tails
                // to the left
                row = tiles.getFirstRow();
                // Mirror of the right-side removal: columns are popped from the left until one has
                // a visible end.
                while (!hasVisibleEnd(row)) {
                    for (Tile tile : row) {
                        recycleBin.recycle(tile);
                    }
                    tiles.removeFirstRow();
                    if (tiles.getFirstRow() == null) {
                        break;
                    }
                    row = tiles.getFirstRow();
                }
                // to the right
                List<Tile> lastRow = tiles.getLastRow();
                if (lastRow == null) {
                    // need to change to fill empty bin
                    if (dy >= 0) {
                        // fill to the up
                        next = row.get(0);
                        do {
                            // column diff
                            int columnDiff = (int) Math.ceil(
                                    ((0 - next.getRight()) / (double) (next.width + horizontalSpacing)));
                            // row diff
                            int rowDiff = (next.y > screenHeight) ? (int) Math.ceil((next.y - screenHeight)
                                    / (double) (next.height + verticalSpacing)) : 0;
                            // Mirror of the jump above: columnDiff counts pitches the tile's right
                            // edge lies left of x 0, so a right edge at -300 with a pitch of 260
                            // gives 2.
                            next = farNeighborTile(next, Direction.RIGHT, columnDiff, Direction.UP,
                                    rowDiff);
                        } while (!isOnScreen(next));
                        fillRow(tiles, next, HorizontalDirection.RIGHT);
                    } else {
                        // fill to the down
                        next = row.get(row.size() - 1);
                        do {
                            // column diff
                            int columnDiff = (int) Math.ceil(
                                    ((0 - next.getRight()) / (double) (next.width + horizontalSpacing)));
                            // row diff
                            int rowDiff = (next.getBottom() < 0) ? (int) Math.ceil((0 - next.getBottom())
                                    / (double) (next.height + verticalSpacing)) : 0;
                            next = farNeighborTile(next, Direction.RIGHT, columnDiff, Direction.DOWN,
                                    rowDiff);
                        } while (!isOnScreen(next));
                        fillRow(tiles, next, HorizontalDirection.RIGHT);
                    }
                    return tiles;
                }
                current = findVisibleTile(lastRow);
                while (canExtend(current, Direction.RIGHT)) {
                    next = neighborTile(current, Direction.RIGHT);
                    row = new LinkedList<Tile>();
                    row.add(next);
                    dumpDebugTiles(row, current, Direction.RIGHT);
                    trimAndFillRow(row);
                    tiles.addLastRow(row);
                    current = next;
                }
            }
            // do checking and fill the gap
            for (List<Tile> r : tiles.getRows()) {
                trimAndFillRow(r);
            }
            return tiles;
        } finally {
            recycleBin.removeAllViews();
        }
    }

    public ScreenTiles getTiles() {
        return tiles;
    }

    /**
     * Rebuilds the grid from scratch, keeping the first column's top tile at its current pixel
     * center and geographic center; it needs at least one column to exist.
     */
    public ScreenTiles recenter() {
        Tile firstTile = tiles.getFirstRow().get(0);
        return loadTilesAt(firstTile.getCenterX(), firstTile.getCenterY(), firstTile.center);
    }

    /**
     * Returns the first on-screen tile from the top, or null when none is visible.
     */
    private Tile findVisibleTile(List<Tile> row) {
        Tile visible = null;
        for (Tile tile : row) {
            if (isOnScreen(tile)) {
                visible = tile;
                break;
            }
        }
        return visible;
    }

    /**
     * Drops off-screen tiles from both ends, recycling them, then adds tiles above and below until
     * canExtend stops. Each trim loop stops at the first visible tile from its end. A column with
     * no on-screen tile keeps one tile, which is moved back onto the screen in one vertical jump.
     */
    private void trimAndFillRow(List<Tile> row) {
        // first trim
        Tile toCheck = row.get(0);
        // The size guard keeps at least one tile, so a column that is wholly off screen is moved
        // back instead of emptied.
        while (row.size() > 1 && !isOnScreen(toCheck)) {
            recycleBin.recycle(toCheck);
            row.remove(0);
            toCheck = row.get(0);
        }
        toCheck = row.get(row.size() - 1);
        while (row.size() > 1 && !isOnScreen(toCheck)) {
            recycleBin.recycle(toCheck);
            row.remove(row.size() - 1);
            toCheck = row.get(row.size() - 1);
        }
        if (!isOnScreen(toCheck)) {
            // the whole column is off screen, so jump its remaining tile back vertically
            Tile moved;
            // Example: y 2100, screen height 1920, height 256 and spacing 4 give ceil(180 / 260) =
            // 1 step up, to y 1840; the LEFT step with a count of 0 leaves x unchanged.
            if (toCheck.y > screenHeight) {
                int rowDiff = (int) Math.ceil((toCheck.y - screenHeight)
                        / (double) (toCheck.height + verticalSpacing));
                moved = farNeighborTile(toCheck, Direction.LEFT, 0, Direction.UP, rowDiff);
            } else {
                int rowDiff = (toCheck.getBottom() < 0) ? (int) Math.ceil((0 - toCheck.getBottom())
                        / (double) (toCheck.height + verticalSpacing)) : 0;
                moved = farNeighborTile(toCheck, Direction.LEFT, 0, Direction.DOWN, rowDiff);
            }
            // The replacement takes the old tile's slot before the old tile is recycled.
            row.set(0, moved);
            recycleBin.recycle(toCheck);
        }
        // fill the gap
        Tile extendTo = row.get(0);
        // Upward growth inserts at the front so each column list stays ordered top to bottom.
        while (canExtend(extendTo, Direction.UP)) {
            extendTo = neighborTile(extendTo, Direction.UP);
            row.add(0, extendTo);
        }
        extendTo = row.get(row.size() - 1);
        while (canExtend(extendTo, Direction.DOWN)) {
            extendTo = neighborTile(extendTo, Direction.DOWN);
            row.add(extendTo);
        }
    }

    /**
     * Writes a diagnostic snapshot when a new column has no tile on screen, but only for app
     * version names with the prefix checked here.
     */
    private void dumpDebugTiles(List<Tile> row, Tile currentTile, Direction direction) {
        // 当前一排的Tile都不在屏幕上了，则打印出来
        if (SystemUtils.getVersionName(DoraemonApplication.getInstance()).startsWith("1.3.0")) {
            boolean onScreen = false;
            for (Tile tile : row) {
                if (isOnScreen(tile)) {
                    onScreen = true;
                    break;
                }
            }
            if (!onScreen) {
                // If the directory cannot be created, no snapshot is written.
                File rootDir = new File("/sdcard/map_debug");
                if (!rootDir.exists()) {
                    boolean success = rootDir.mkdirs();
                    if (!success) {
                        return;
                    }
                }
                PrintStream stream = null;
                try {
                    // Opening by file name truncates earlier content, so only the latest snapshot
                    // is kept.
                    stream = new PrintStream("/sdcard/map_debug/crash_debug.txt");
                    stream.println("CurrentTile: " + currentTile.toString() + "  Direction:"
                            + direction.name());
                    stream.println(tiles.toString());
                    for (Tile tile : row) {
                        stream.print(tile.toString() + "##");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            }
        }
    }

    /**
     * Adds columns on one side, starting with the given tile. The first column is always added;
     * later ones are added only while canExtend allows, each seeded beside the previous seed.
     */
    private void fillRow(ScreenTiles tiles, Tile tile,
                         HorizontalDirection direction) {
        List<Tile> row;
        Tile next;
        switch (direction) {
            case LEFT:
                while (true) {
                    row = new LinkedList<Tile>();
                    row.add(tile);
                    dumpDebugTiles(row, tile, Direction.LEFT);
                    trimAndFillRow(row);
                    tiles.addFirstRow(row);
                    if (canExtend(tile, Direction.LEFT)) {
                        next = neighborTile(tile, Direction.LEFT);
                        tile = next;
                    } else {
                        break;
                    }
                }
                break;
            case RIGHT:
                while (true) {
                    row = new LinkedList<Tile>();
                    row.add(tile);
                    dumpDebugTiles(row, tile, Direction.RIGHT);
                    trimAndFillRow(row);
                    tiles.addLastRow(row);
                    if (canExtend(tile, Direction.RIGHT)) {
                        next = neighborTile(tile, Direction.RIGHT);
                        tile = next;
                    } else {
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when a neighbor placed one spacing away would still start inside the screen: with a
     * screen width of 1080 and spacing 4, a tile whose right edge is at 1076 can extend right, but
     * one at 1077 cannot.
     */
    private boolean canExtend(Tile ref, Direction direction) {
        boolean can;
        switch (direction) {
            case RIGHT:
                can = ref.getRight() + horizontalSpacing <= screenWidth;
                break;
            case LEFT:
                can = ref.x - horizontalSpacing >= 0;
                break;
            case UP:
                can = ref.y - verticalSpacing >= 0;
                break;
            case DOWN:
                can = ref.getBottom() + verticalSpacing <= screenHeight;
                break;
            default:
                can = false;
                break;
        }
        return can;
    }

    private boolean isOnScreen(Tile tile) {
        // Bounds are inclusive, so a tile that only touches an edge counts as visible.
        boolean isOnScreen = tile.x <= screenWidth && tile.y <= screenHeight
                && tile.getRight() >= 0 && tile.getBottom() >= 0;
        return isOnScreen;
    }

    /**
     * Checks only the two end tiles, relying on each column being contiguous from top to bottom.
     */
    private boolean hasVisibleEnd(List<Tile> row) {
        return isOnScreen(row.get(0)) || isOnScreen(row.get(row.size() - 1));
    }

    /**
     * Steps one span geographically and one tile plus spacing in pixels. If the result is off
     * screen, it keeps stepping down, or up when the tile lies below the screen, until a visible
     * tile is found.
     */
    private Tile neighborTile(Tile ref, Direction direction) {
        // do not create tile, recycle if possible
        double lat = ref.getLatitude();
        double lng = ref.getLongitude();

        switch (direction) {
            case RIGHT:
                lng = ref.getLongitude() + longitude;
                break;
            case LEFT:
                lng = ref.getLongitude() - longitude;
                break;
            case UP:
                lat = ref.getLatitude() + latitude;
                break;
            case DOWN:
                lat = ref.getLatitude() - latitude;
                break;
            default:
                break;
        }
        //回收池中获取View或者获取Tile
        Tile neighbor = getTileAt(new LatLong(lat, lng));

        // place the neighbor next to the reference tile
        switch (direction) {
            case RIGHT:
                neighbor.x = ref.getRight() + horizontalSpacing;
                neighbor.y = ref.y;
                break;
            case LEFT:
                // Leftward and upward placements use the neighbor's own size, so its far edge sits
                // one spacing away from ref.
                neighbor.x = ref.x - horizontalSpacing - neighbor.width;
                neighbor.y = ref.y;
                break;
            case UP:
                neighbor.y = ref.y - verticalSpacing - neighbor.height;
                neighbor.x = ref.x;
                break;
            case DOWN:
                neighbor.y = ref.getBottom() + verticalSpacing;
                neighbor.x = ref.x;
                break;
            default:
                break;
        }
        if (!isOnScreen(neighbor)) {
            if (neighbor.y <= screenHeight) {
                // recursively go down or up
                //TODO 此处会有崩溃的可能(StackOverflow)
                try {
                    return neighborTile(neighbor, Direction.DOWN);
                } finally {
                    recycleBin.recycle(neighbor);
                }
            } else {
                try {
                    return neighborTile(neighbor, Direction.UP);
                } finally {
                    recycleBin.recycle(neighbor);
                }
            }
        }
        return neighbor;
    }

    /**
     * Jumps several columns and rows at once, using ref's width and height plus spacing as the
     * pitch; a count of 0 leaves that axis at ref's position. Example: LEFT 2 with width 256 and
     * spacing 4 puts x 520 pixels left of ref.
     */
    private Tile farNeighborTile(Tile ref, Direction horizontalDirection,
                                 int horizontalNth, Direction verticalDirection, int verticalNth) {
        double cLat = ref.getLatitude();
        double cLng = ref.getLongitude();
        switch (horizontalDirection) {
            case RIGHT:
                cLng = ref.getLongitude() + longitude * horizontalNth;
                break;
            case LEFT:
                cLng = ref.getLongitude() - longitude * horizontalNth;
                break;
            default:
                break;
        }
        switch (verticalDirection) {
            case UP:
                cLat = ref.getLatitude() + latitude * verticalNth;
                break;
            case DOWN:
                cLat = ref.getLatitude() - latitude * verticalNth;
                break;
            default:
                break;
        }
        //回收池获取瓦片
        Tile neighbor = getTileAt(new LatLong(cLat, cLng));

        switch (horizontalDirection) {
            case RIGHT:
                neighbor.x = ref.getRight()
                        + (horizontalSpacing + ref.width) * (horizontalNth - 1) + horizontalSpacing;
                break;
            case LEFT:
                neighbor.x = ref.x - (horizontalSpacing + ref.width) * horizontalNth;
                break;
            default:
                break;
        }

        switch (verticalDirection) {
            case UP:
                neighbor.y = ref.y - (verticalSpacing + ref.height) * verticalNth;
                break;
            case DOWN:
                neighbor.y = ref.y + (verticalSpacing + ref.height) * verticalNth;
                break;
            default:
                break;
        }

        return neighbor;
    }

    /**
     * Sets every field a recycled tile could carry over except x and y, which callers must set
     * themselves.
     */
    private Tile getTileAt(LatLong latlng) {
        //从回收池拿到对应类型的View
        int viewType = mapAdapter.getViewType(latlng);
        Tile tile = recycleBin.obtain(viewType);
        if (tile == null) {
            tile = new Tile();
        }
        tile.type = (viewType);
        tile.center = (latlng);
        //计算View大小
        MapAdapter.Size size = mapAdapter.getSize(viewType, latlng);
        tile.height = (size.height);
        tile.width = (size.width);
        tile.latitudeSpan = (latitude);
        tile.longitudeSpan = (longitude);
        //Getview方法
        tile.setView(mapAdapter.getView(tile.center, tile.getView()));
        return tile;
    }
}

/*
 * Converts diary entries between local Diary rows and DiaryEntity API objects. Both directions
 * start from the AbstractAdapter base for the shared fields. They copy title, text, subtype and
 * note directly, flatten the tags array into one comma-separated string and split it back, and
 * switch the when field between API_DATEFORMAT text and a stored timestamp.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.DiaryEntity;
import com.belvivex.android.gravidanza.model.db.vo.Diary;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

/**
 * Class that convert diary object between api and db model.
 */
public class DiaryAdapter extends AbstractAdapter<DiaryEntity, Diary> {

    @Override
    protected DiaryEntity instantiateApiElement() {
        return new DiaryEntity();
    }

    @Override
    protected Diary instantiateDBElement() {
        return new Diary();
    }

    @Override
    public String getType() {
        return "diary";
    }

    @Override
    public Diary getDbElement(DiaryEntity apiElement) {
        Diary dbElement = super.getDbElement(apiElement);
        dbElement.setTitle(apiElement.getTitle());
        dbElement.setText(apiElement.getText());
        // Tags are joined with commas and split again in getApiElement, so a tag that itself
        // contains a comma comes back as two tags. A null tags array is treated as no tags.
        String[] tags = apiElement.getTags() != null ? apiElement.getTags() : new String[0];
        // For example ["a","b"] becomes "a,b". An empty first tag leaves the string empty, so the
        // next tag is written without a leading comma: ["","b"] becomes "b".
        String tagsFlatten = "";
        for (String _t : tags) {
            if (tagsFlatten.length() > 0) {
                tagsFlatten += "," + _t;
            } else {
                tagsFlatten = _t;
            }
        }
        dbElement.setTags(tagsFlatten);
        dbElement.setSubtype(apiElement.getSubtype());
        dbElement.setWhenDate(DateHelper.date2TimeStamp(
                DateHelper.textualDate2Date(apiElement.getWhen(),
                        DateHelper.API_DATEFORMAT, null)
              ));
        dbElement.setNote(apiElement.getNote());
        return dbElement;
    }

    @Override
    public DiaryEntity getApiElement(Diary dbe) {
        DiaryEntity toAdapte = super.getApiElement(dbe);
        toAdapte.setTitle(dbe.getTitle());
        toAdapte.setText(dbe.getText());
        // Splitting an empty stored string yields [""], so a diary saved with no tags comes back
        // with one empty tag, while a null column gives null tags.
        toAdapte.setTags(dbe.getTags() != null ? dbe.getTags().split(",") : null);
        toAdapte.setSubtype(dbe.getSubtype());
        toAdapte.setWhen(
                DateHelper.date2TexualDate(
                        DateHelper.timestamp2Date(dbe.getWhenDate()),
                        DateHelper.API_DATEFORMAT
                ));
        toAdapte.setNote(dbe.getNote());
        return toAdapte;
    }
}

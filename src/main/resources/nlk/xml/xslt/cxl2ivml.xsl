<?xml version="1.0" encoding="UTF-8"?>
<!-- The map (cmap.xml, the input, in the CXL namespace) and the parts written beside it, in one
     IVML 1.7 document: each in its own ivml:*-part element, left empty where the part file holds
     <empty/>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:ivml="urn:ivml">
	<xsl:template match="/">
		<ivml:ivml version="1.7">
			<ivml:cmap-part><xsl:copy-of select="/*"/></ivml:cmap-part>
			<ivml:annotations-part><xsl:copy-of select="document('annotations.xml')/*[local-name() != 'empty']"/></ivml:annotations-part>
			<ivml:presentations-part><xsl:copy-of select="document('presentations.xml')/*[local-name() != 'empty']"/></ivml:presentations-part>
			<ivml:dt-part><xsl:copy-of select="document('dt.xml')/*[local-name() != 'empty']"/></ivml:dt-part>
			<ivml:soup-part><xsl:copy-of select="document('soup.xml')/*[local-name() != 'empty']"/></ivml:soup-part>
			<ivml:recorder-part><xsl:copy-of select="document('recorder.xml')/*[local-name() != 'empty']"/></ivml:recorder-part>
		</ivml:ivml>
	</xsl:template>
</xsl:stylesheet>
